package dlab.memyak.document.actions;

import dlab.web.actions.SubmitActionLink;
import dlab.web.application.DatenlaborApplication;

public class EditableDocumentSubmitActionLink extends SubmitActionLink
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for wicket.
	 */
	public EditableDocumentSubmitActionLink()
	{
		super();
		init();
	}

	/**
	 * Constructor for wicket.
	 * 
	 * @param id
	 *            The id of the element
	 */
	public EditableDocumentSubmitActionLink(String id)
	{
		super(id);
		init();
	}

	/**
	 * Label and access key come from the application's navigation configuration, so each instance
	 * follows it.
	 */
	private void init()
	{
		setLabel(DatenlaborApplication.get().getNavigationConfig()
				.getLabelEditSubmit());
		setAccessKey(DatenlaborApplication.get().getNavigationConfig()
				.getAccessKeySubmit());
	}

	/**
	 * The body is empty; submitting the form is left to the inherited link behaviour.
	 */
	public void onSubmit()
	{
		// It does nothing.
	}
}
