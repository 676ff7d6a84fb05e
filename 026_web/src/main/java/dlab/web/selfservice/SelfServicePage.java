package dlab.web.selfservice;

import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.label.RequiredExplanationLabel;
import dlab.web.navigation.NavigationConfig;
import dlab.web.page.DatenlaborPage;

import org.apache.wicket.Page;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.feedback.ContainerFeedbackMessageFilter;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.StatelessForm;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Base page for self service dialogs.
 */
public abstract class SelfServicePage extends DatenlaborPage {
	/**
	 * Reads dialogTitleModel on every render instead of copying it. A title set after the label
	 * was created, such as in a subclass constructor, is therefore still shown.
	 */
	private class DialogTitleModel extends Model<String> {
		private static final long	serialVersionUID	= 1L;

		/**
		 * @return the object of the dialog title model or null if no title model is set.
		 */
		public String getDialogTitleObject() {
			// Without a title model the label renders empty.
			return dialogTitleModel != null ? dialogTitleModel.getObject() : null;
		}

		/**
		 * @return {@link #getDialogTitleObject()}.
		 * @see org.apache.wicket.model.Model#getObject()
		 * @see org.apache.wicket.model.IModel#getObject()
		 */
		@Override
		public String getObject() {
			return getDialogTitleObject();
		}
	}

	private static final long	serialVersionUID	= 1L;

	public static final String	CONTENT_ID			= "dialogContent";

	/**
	 * Gets the CSS header.
	 *
	 * @return CSS contribution of the configured self service style sheet or of {@link SelfServiceCss#INSTANCE}
	 */
	public static Behavior getSelfServiceCssHeader() {
		NavigationConfig _navigationConfig = DatenlaborApplication.get().getNavigationConfig();
		// A configured style sheet replaces the built-in one instead of adding to it.
		if (_navigationConfig.getSelfServiceCss() == null) {
			return new HeaderCSSContribution(SelfServiceCss.INSTANCE);
		} else {
			return new HeaderCSSContribution(_navigationConfig.getSelfServiceCss());
		}
	}

	private Panel					dialogContent;

	/**
	 * Dialog Form.
	 */
	private Form<?>					dialogForm;
	/**
	 * Dialog title label.
	 */
	private Label					dialogTitle;

	/**
	 * Model of the dialog title.
	 */
	private IModel<String>			dialogTitleModel;

	/**
	 * Label explaining the required fields.
	 */
	private RequiredExplanationLabel	requiredExplanation	= null;

	/**
	 * Creates a self service page.
	 */
	public SelfServicePage() {
		super();
		// Every constructor calls init after super, so the form exists before any subclass
		// constructor body runs. Subclasses must not depend on their own field initializers inside
		// createDialogContent.
		init();
	}

	/**
	 * @see dlab.web.page.DatenlaborPage#DatenlaborPage(Class, PageParameters)
	 */
	public SelfServicePage(
			Class<? extends Page> responsePageClass,
			PageParameters responseParameters) {
		super(responsePageClass, responseParameters);
		init();
	}

	/**
	 * @see dlab.web.page.DatenlaborPage#DatenlaborPage(IModel)
	 */
	public SelfServicePage(IModel<?> model) {
		super(model);
		init();
	}

	/**
	 * @see dlab.web.page.DatenlaborPage#DatenlaborPage(IModel, Class, PageParameters)
	 */
	public SelfServicePage(IModel<?> model, Class<? extends Page> responsePageClass, PageParameters responseParameters) {
		super(model, responsePageClass, responseParameters);
		init();
	}

	/**
	 * @see dlab.web.page.DatenlaborPage#DatenlaborPage(IModel, Page)
	 */
	public SelfServicePage(IModel<?> model, Page responsePage) {
		super(model, responsePage);
		init();
	}

	/**
	 * @see dlab.web.page.DatenlaborPage#DatenlaborPage(Page)
	 */
	public SelfServicePage(Page responsePage) {
		super(responsePage);
		init();
	}

	/**
	 * @see dlab.web.page.DatenlaborPage#DatenlaborPage(PageParameters)
	 */
	public SelfServicePage(PageParameters parameters) {
		super(parameters);
		init();
	}

	/**
	 * Creates the dialog content to display under the title.
	 *
	 * @param id Dialog content id (see {@link #CONTENT_ID}).
	 * @return Dialog content.
	 */
	protected abstract Panel createDialogContent(String id);

	/**
	 * Gets the dialog content.
	 *
	 * @return Dialog content.
	 */
	public Panel getDialogContent() {
		return dialogContent;
	}

	/**
	 * Gets the dialogForm.
	 *
	 * @return {@link #dialogForm}.
	 */
	public Form<?> getForm() {
		return dialogForm;
	}

	/**
	 * Creates the dialog form. By default it creates a stateless form which directly invokes {@link #onSubmit()}.
	 *
	 * @param id Form id.
	 * @return Form
	 */
	public Form<?> createForm(String id) {
		return new StatelessForm<Object>(id) {
			private static final long	serialVersionUID	= 1L;

			@SuppressWarnings("synthetic-access")
			@Override
			protected void onSubmit() {
				// Calls the page's onSubmit only after the form's validators have passed.
				SelfServicePage.this.onSubmit();
			}
		};
	}

	/**
	 * Initializes the page.
	 *
	 * @return current page (allows method call chaining).
	 */
	@SuppressWarnings("synthetic-access")
	private SelfServicePage init() {
		add(getSelfServiceCssHeader());

		// Overriding createForm can replace the stateless form. The replacement must still call
		// onSubmit itself.
		dialogForm = createForm("dialogForm");
		add(dialogForm);

		dialogTitle = new Label("dialogTitle", new DialogTitleModel());
		dialogForm.add(dialogTitle);

		requiredExplanation = new RequiredExplanationLabel("requiredExplanation");
		dialogForm.add(requiredExplanation);
		// Visible by default. Content panels may hide it again, which works because it exists
		// before createDialogContent is called.
		setRequiredExplanationVisible(true);

		// Shows messages from this page and all its children, including errors that onSubmit
		// reports on single fields.
		dialogForm.add(new FeedbackPanel("feedback", new ContainerFeedbackMessageFilter(this)));

		// Must be called last. Content panels rely on the form and the required-field label
		// already existing.
		dialogContent = createDialogContent(CONTENT_ID);
		// The markup expects the content under this fixed id. Any other id would fail only at
		// render time, so it is rejected here instead.
		if (!dialogContent.getId().equals(CONTENT_ID)) {
			throw new IllegalArgumentException(
					"The id of any content that will be added to the "
							+ SelfServicePage.class.getName()
							+ " must be '"
							+ CONTENT_ID
							+ "'. You can use the constant "
							+ SelfServicePage.class.getSimpleName()
							+ ".CONTENT_ID or even better reuse the given id from createDialogContent(String id).");
		}
		dialogForm.add(dialogContent);

		return this;
	}

	/**
	 * Tells if the required explanation label is visible.
	 *
	 * @return <code>true</code> if the required explanation label is visible.
	 */
	public boolean isRequiredExplanationVisible() {
		// Reflects only the flag set through setRequiredExplanationVisible, not whether the label
		// is actually rendered.
		return requiredExplanation.isVisibilityAllowed();
	}

	/**
	 * The dialog form was submitted by the user.
	 */
	public abstract void onSubmit();

	/**
	 * Sets the dialog content visible.
	 *
	 * @param show <code>true</code>: show content; <code>false</code> do not show content.
	 * @return itself to support call chaining.
	 */
	public SelfServicePage setDialogContentVisible(boolean show) {
		dialogContent.setVisibilityAllowed(show);
		return this;
	}

	/**
	 * Sets the dialog title.
	 *
	 * @param text Dialog Title model.
	 * @return itself to support call chaining.
	 */
	public SelfServicePage setDialogTitle(IModel<String> text) {
		// A null model is allowed and produces an empty title.
		dialogTitleModel = text;
		return this;
	}

	/**
	 * Sets the dialog title.
	 *
	 * @param text Dialog Title (can be <code>null</code>)
	 * @return itself to support call chaining.
	 */
	public SelfServicePage setDialogTitle(String text) {
		dialogTitleModel = new Model<>(text);
		return this;
	}

	/**
	 * Sets the dialog title visible.
	 *
	 * @param showTitle <code>true</code>: show title; <code>false</code> do not show title.
	 * @return itself to support call chaining.
	 */
	public SelfServicePage setDialogTitleVisible(boolean showTitle) {
		dialogTitle.setVisibilityAllowed(showTitle);
		return this;
	}

	/**
	 * Sets the visibility of the required explanation label
	 *
	 * @param show <code>true</code> show the required explanation. <code>false</code> hide it.
	 */
	public void setRequiredExplanationVisible(boolean show) {
		requiredExplanation.setVisibilityAllowed(show);
	}
}
