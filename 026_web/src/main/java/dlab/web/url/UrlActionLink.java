/*
 * Shows a URL in a text area that an Ajax expander link toggles. Both children share this
 * component's String model, and the label and access-key accessors pass through to the expander
 * link. Before each render, a flag limits whether either child may be shown.
 */
package dlab.web.url;

import dlab.web.actions.AbstractAction;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.expander.AjaxExpanderActionLink;
import dlab.web.expander.Expandable;
import dlab.web.expander.ExpandableScope;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * An action link that serves to display an URL. An URL readonly text area
 * component, representing the URL, is fronted by a link which collapses and
 * expands the text area.
 * 
 * The text area is added with {@link UrlBehavior} as a behavior.
 */
public class UrlActionLink extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the label and access key. Every accessor override delegates to it, so `init` must run
	 * first, and each constructor calls it.
	 */
	private AjaxExpanderActionLink urlExpanderLink;
	private TextArea<String> url;
	/**
	 * Starts true, so both children may be shown until the flag is cleared.
	 */
	private boolean containedComponentsVisible = true;

	public UrlActionLink(IModel<String> url) {
		this.setDefaultModel(url);
		init();
	}

	public UrlActionLink(String url) {
		this.setDefaultModel(new Model<String>(url));
		init();
	}

	public UrlActionLink(String id, IModel<String> url) {
		super(id);
		this.setDefaultModel(url);
		init();
	}

	public UrlActionLink(String id, String url) {
		super(id);
		this.setDefaultModel(new Model<String>(url));
		init();
	}

	@Override
	public char getAccessKey() {
		return urlExpanderLink.getAccessKey();
	}

	@Override
	public IModel<String> getLabel() {
		return urlExpanderLink.getLabel();
	}

	public IModel<String> getModel() {
		// The unchecked cast holds because each constructor installs an `IModel<String>` as the
		// default model.
		return (IModel<String>) getDefaultModel();
	}

	public String getModelObject() {
		return (String) getDefaultModelObject();
	}

	private void init() {
		add(new ExpandableScope());
		add(new AjaxTargetEventSink());
		this.add(urlExpanderLink = new AjaxExpanderActionLink(
				"urlExpanderLink"));
		// The label resource keys are looked up relative to this component. A model of this
		// component is passed for property substitution, with no extra parameters.
		urlExpanderLink
				.setExpandableLabel((IModel<String>) new StringResourceModel(
						"showUrlLabel", this, new Model<UrlActionLink>(this),
						new Object[] {}));
		urlExpanderLink
				.setCollapsableLabel((IModel<String>) new StringResourceModel(
						"hideUrlLabel", this, new Model<UrlActionLink>(this),
						new Object[] {}));

		urlExpanderLink
				.setAccessKey((IModel<String>) new StringResourceModel(
						"accessKey", this, new Model<UrlActionLink>(this),
						new Object[] {}));
		// `getModel()` returns the same model object this component holds, so the text area shows
		// whatever URL that model currently carries.
		url = new TextArea<String>("url", getModel());
		url.add(new Expandable());
		url.add(new UrlBehavior());
		add(url);
		add(new AjaxTargetEventSink());
	}

	@Override
	protected void onBeforeRender() {
		urlExpanderLink.setVisibilityAllowed(containedComponentsVisible);
		// The flag is ANDed with the current value. If the text area was already disallowed, it
		// stays disallowed even when the flag is true.
		url.setVisibilityAllowed(containedComponentsVisible
				&& url.isVisibilityAllowed());
		// Visibility is adjusted before the superclass pass so that children are rendered with the
		// updated settings.
		super.onBeforeRender();
	}

	@Override
	public void setAccessKey(char accessKey) {
		urlExpanderLink.setAccessKey(accessKey);
	}

	@Override
	public void setAccessKey(IModel<String> accessKey) {
		urlExpanderLink.setAccessKey(accessKey);
	}

	@Override
	public void setAccessKey(String accessKey) {
		urlExpanderLink.setAccessKey(accessKey);
	}

	@Override
	public void setLabel(IModel<String> actionLabel) {
		urlExpanderLink.setLabel(actionLabel);
	}

	@Override
	public void setLabel(String actionLabel) {
		urlExpanderLink.setLabel(actionLabel);
	}
}
