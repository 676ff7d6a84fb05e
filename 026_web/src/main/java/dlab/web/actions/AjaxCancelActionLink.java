/*
 * A yes/no modal link preset with the cancel label and access key from the navigation
 * configuration; subclasses supply onYes.
 */
package dlab.web.actions;

public abstract class AjaxCancelActionLink extends AjaxModalYesNoActionLink {
	private static final long serialVersionUID = 1L;

	public AjaxCancelActionLink() {
		init();
	}

	public AjaxCancelActionLink(String id) {
		super(id);
		init();
	}

	private void init() {
		setLabel(getNavigationConfig().getLabelCancel());
		setAccessKey(getNavigationConfig().getAccessKeyCancel());
	}
}
