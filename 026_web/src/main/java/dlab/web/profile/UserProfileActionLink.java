/*
 * Provides a stateless link labelled with the current user's display name that opens the profile
 * page named in the navigation config for the session's user id. An inner StatelessActionLink,
 * built in init, does the work, and the label and access-key accessors all pass through to it. The
 * link is enabled only while the session is authenticated, which is checked again on each
 * configure.
 */
package dlab.web.profile;

import dlab.web.actions.AbstractAction;
import dlab.web.actions.StatelessActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;
import dlab.web.session.UserDisplayNameModel;

import java.lang.reflect.Constructor;

import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileActionLink extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(UserProfileActionLink.class);
	
	/**
	 * Set in init by both constructors, so every delegating accessor can use it.
	 */
	private StatelessActionLink profileAction;
	
	public UserProfileActionLink() {
		super();
		init();
	}

	public UserProfileActionLink(String id) {
		super(id);
		init();
	}

	@Override
	public char getAccessKey() {
		return profileAction.getAccessKey();
	}

	@Override
	public IModel<String> getLabel() {
		return profileAction.getLabel();
	}

	private void init() {
		profileAction = new StatelessActionLink("profileAction",new UserDisplayNameModel(),getNavigationConfig().getAccessKeyProfile()) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// The page class comes from configuration; when it is null a click does nothing.
				Class<? extends DatenlaborPage> _profile = DatenlaborApplication.get().getNavigationConfig().getProfilePage();
				
				if (_profile!=null) {
					try {
						// The page is built by reflection and needs a public constructor taking
						// PageParameters. Any failure, including an exception thrown by the page's
						// constructor, is logged and the current page stays.
						Constructor<? extends DatenlaborPage> _c = _profile.getConstructor(PageParameters.class);
						PageParameters _param = new PageParameters();
						_param.add("id", DatenlaborSession.get().getUserId());
						DatenlaborPage _destination = _c.newInstance(_param);
						_destination.storeResponsePage(getPage());
						setResponsePage(_destination);
					}
					catch(Throwable t) {
						logger.error("Failure opening profile page.", t);
					}
				}
			}
			
		};
		
		add(profileAction);
	}

	@Override
	protected void onConfigure() {
		// Evaluated on every configure, so the link follows login and logout without being
		// rebuilt.
		profileAction.setEnabled(DatenlaborSession.get().isAuthenticated());
		
		super.onConfigure();
	}
	
	@Override
	public void setAccessKey(char accessKey) {
		profileAction.setAccessKey(accessKey);
	}

	@Override
	public void setAccessKey(IModel<String> accessKey) {
		profileAction.setAccessKey(accessKey);
	}

	@Override
	public void setAccessKey(String accessKey) {
		profileAction.setAccessKey(accessKey);
	}

	@Override
	public void setLabel(IModel<String> actionLabel) {
		profileAction.setLabel(actionLabel);
	}

	@Override
	public void setLabel(String actionLabel) {
		profileAction.setLabel(actionLabel);
	}
}
