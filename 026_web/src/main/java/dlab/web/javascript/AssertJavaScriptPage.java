/*
 * Builds a message banner page asking the user to enable JavaScript. Each constructor calls the
 * matching parent constructor first and then runs init. init switches off the JavaScript support
 * check for this page, fills the page title, heading and message from string resources, and adds a
 * home link that calls activateResponse.
 */
package dlab.web.javascript;

import dlab.api.web.page.IgnoreAuthentication;
import dlab.web.actions.ActionLink;
import dlab.web.message.MessageBannerPage;

import org.apache.wicket.Page;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * The page is used to display a message and ask the user to enable
 * his browser's JavaScript feature.
 *
 */
@IgnoreAuthentication
public class AssertJavaScriptPage extends MessageBannerPage {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	public AssertJavaScriptPage() {
		init();
	}

	public AssertJavaScriptPage(Class<? extends Page> responsePageClass, PageParameters responseParameters) {
		super(responsePageClass, responseParameters);
		init();
	}

	public AssertJavaScriptPage(Page responsePage) {
		super(responsePage);
		init();
	}

	private AssertJavaScriptPage init() {
		setAssertJavaScriptSupport(false);
		// Each resource model is given a model of this page, so the resource strings can use
		// properties of this page in their text.
		setPageTitle(new StringResourceModel("assertjavascriptPageTitle",
				this,
				new Model<AssertJavaScriptPage>(this)));
		setMessageTitle(new StringResourceModel("assertjavascriptTitle",
				this,
				new Model<AssertJavaScriptPage>(this)));
		setMessage(new StringResourceModel("assertjavascriptMessage",
				this,
				new Model<AssertJavaScriptPage>(this)));
		addAction(new ActionLink(getNavigationConfig().getLabelHome(), getNavigationConfig().getAccessKeyHome()) {

			/** The default serialization ID. */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// The qualified outer this is needed because a plain this here would refer to the
				// anonymous link.
				AssertJavaScriptPage.this.activateResponse();
			}

		});

		setSupportInfoVisible(true);
		return this;
	}
}
