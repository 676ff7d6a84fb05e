/*
 * A link that, on an Ajax click, opens a DocumentFallbackPage for the content its locator model
 * points to and hands that page the current page before switching the response to it. Both
 * constructors end up holding the locator as a model and set the label from the resource key
 * developerInfoLabel.
 */
package dlab.memyak.document.actions;

import dlab.api.content.location.IContentLocator;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.DocumentFallbackPage;
import dlab.web.actions.AjaxActionLink;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Dieser Link erzeugt ein Info-Panel, das Zusatzinformationen für den
 * Entwickler anzeigt.
 * 
 */
public class OpenDeveloperInfoActionLink extends AjaxActionLink
{

	private static final long serialVersionUID = 1L;

	private IModel<IContentLocator> contentLocator;

	/**
	 * Constructor
	 * @param contentLocator Information zum Inhalt, zu dem der Dialog geöffnet werden soll
	 */
	public OpenDeveloperInfoActionLink(IContentLocator contentLocator)
	{
		// A plain locator is wrapped in a Model so both constructors fill the same model field.
		this.contentLocator = Model.of(contentLocator);
		init();
	}

	/**
	 * Wicket-Konstruktor.
	 */
	public OpenDeveloperInfoActionLink(IModel<IContentLocator> contentLocator)
	{
		this.contentLocator = contentLocator;
		init();
	}

	private void init()
	{
		setLabel(new StringResourceModel("developerInfoLabel", this, null));
	}

	public void onClick(AjaxRequestTarget target)
	{
		// Workspace name, content id and path are all read from the model's current object, so it
		// must hold a locator when the link is clicked.
		DocumentFallbackPage _developerInfo = new DocumentFallbackPage(new WorkspaceName(
				contentLocator.getObject().getWorkspaceName()), new ContentId(
				contentLocator.getObject().getContentId()), new ContentPath(
				contentLocator.getObject().getContentPath()));
		// The current page is stored on the new page before the response switches to it.
		_developerInfo.storeResponsePage(getPage());
		setResponsePage(_developerInfo);
	}
}
