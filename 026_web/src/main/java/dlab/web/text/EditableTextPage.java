/*
 * Builds a dialog for editing a formatted text held in a String model, with three tabs: an editor,
 * a preview and a formatting help. The editor and preview tabs both get the model from getModel(),
 * so they work on the same text. The page's own onSubmit does nothing, and leaving the dialog goes
 * through the OK action, which calls activateResponse(). Content id, path and workspace name are
 * read from the response page when it implements IDirectAccessInfo, and the matching setters
 * always throw UnsupportedOperationException.
 */
package dlab.web.text;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.web.actions.SubmitActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.dialog.DialogTabbedEditablePage;
import dlab.web.tabpanel.IValidateableTab;
import dlab.web.tabpanel.Tab;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Page;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Default implementation to edit formatted text.
 */
public class EditableTextPage extends DialogTabbedEditablePage implements IDirectAccessInfo {

	private static final long serialVersionUID = 1L;

	public EditableTextPage(final IModel<String> model, final Page responsePage) {
		super(model, responsePage);
		init();
	}

	/**
	 * Returns an optional behavior added to the editor (default: none).
	 * 
	 * @return
	 */
	public Behavior createEditorBehavior() {
		// Hook for subclasses: the editor tab's panel forwards its own createEditorBehavior()
		// here, so overriding this method changes the editor in the first tab.
		return null;
	}

	@Override
	public List<IValidateableTab> createTabs() {
		final List<IValidateableTab> _tabList = new ArrayList<IValidateableTab>();
		_tabList.add(new Tab(new StringResourceModel("formattedTextEditorTitle", EditableTextPage.this, null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(final String panelId) {
				// A new editor panel is built on each call, and the anonymous subclass routes the
				// behavior hook back to this page, so a subclass of EditableTextPage does not need
				// to subclass TextEditorPanel.
				return new TextEditorPanel(panelId, getModel()) {

					private static final long serialVersionUID = 1L;

					@Override
					public Behavior createEditorBehavior() {
						return EditableTextPage.this.createEditorBehavior();
					}

				};
			}
		});
		_tabList.add(new Tab(new StringResourceModel("formattedTextPreviewTitle", EditableTextPage.this, null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(final String panelId) {
				return new TextPreviewPanel(panelId, getModel());
			}
		});
		_tabList.add(new Tab(new StringResourceModel("formattedTextHelpTitle", EditableTextPage.this, null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public Panel getPanel(final String panelId) {
				return new TextHelpPanel(panelId, EditableTextPage.this);
			}
		});
		return _tabList;
	}

	@Override
	public String getContentId() {
		// Location data comes from the page the editor was opened from. If that page is not an
		// IDirectAccessInfo, null is returned, and the same rule holds for the path and the
		// workspace name below.
		if (getResponsePage() != null && getResponsePage() instanceof IDirectAccessInfo) {
			return ((IDirectAccessInfo) getResponsePage()).getContentId();
		}
		return null;
	}

	@Override
	public String getContentPath() {
		if (getResponsePage() != null && getResponsePage() instanceof IDirectAccessInfo) {
			return ((IDirectAccessInfo) getResponsePage()).getContentPath();
		}
		return null;
	}

	/**
	 * Returns the {@link IModel}
	 * 
	 * @return
	 */
	public IModel<String> getModel() {
		// Unchecked cast that relies on the default model holding a String.
		return (IModel<String>) getDefaultModel();
	}

	/**
	 * Returns the model object.
	 * 
	 * @return
	 */
	public String getModelObject() {
		return (String) getDefaultModelObject();
	}

	@Override
	public String getTabPanelWrapperCssClass() {
		return "none";
	}

	@Override
	public String getWorkspaceName() {
		if (getResponsePage() != null && getResponsePage() instanceof IDirectAccessInfo) {
			return ((IDirectAccessInfo) getResponsePage()).getWorkspaceName();
		}
		return null;
	}

	/**
	 * Initialization of page.
	 */
	private void init() {
		setRequiredExplanationVisible(false);
		// Adds the Fancybox scripts and, when the application allows maps, the map scripts, so the
		// preview tab can render formatted text that needs them.
		FormattedText.addHeaderContributions(this);
		// The label comes from this page's navigation config, while the access key comes from the
		// application's navigation config.
		SubmitActionLink _ok = new SubmitActionLink(getNavigationConfig().getLabelOk(), DatenlaborApplication.get()
				.getNavigationConfig().getAccessKeyOk()) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onSubmit() {
				// The OK link does nothing here except call activateResponse().
				activateResponse();
			}

		};
		addDialogAction(_ok);
	}

	@Override
	public void onSubmit() {
		// do nothing
	}

	public void setContentId(String contentId) {
		// The location is only ever taken from the response page, so it cannot be set on this
		// page; setContentPath and setWorkspaceName follow the same rule.
		throw new UnsupportedOperationException(new StringBuilder("This operation is not supported for the ").append(
				EditableTextPage.class.getSimpleName()).toString());
	}

	public void setContentPath(String contentPath) {
		throw new UnsupportedOperationException(new StringBuilder("This operation is not supported for the ").append(
				EditableTextPage.class.getSimpleName()).toString());
	}

	/**
	 * Sets the model object.
	 * 
	 * @param object
	 */
	public void setModelObject(final String object) {
		getModel().setObject(object);
	}

	public void setWorkspaceName(String workspaceName) {
		throw new UnsupportedOperationException(new StringBuilder("This operation is not supported for the ").append(
				EditableTextPage.class.getSimpleName()).toString());
	}

}
