package dlab.memyak.actions;

import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentResourceLocator;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.AttributeModifier;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Action link linking the template documentation for current workspace page/view and visualizing
 * it inside new browser tab (target=_blank)
 */
public class TemplateDocumentationActionLink extends ActionLink {

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Model for workspace configuration
	 */
	private WorkspaceConfigModel configModel;

	/**
	 * Model for link style
	 *
	 */
	private class StyleModel extends Model<String> {

		/**
		 * Serial ID
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * @see org.apache.wicket.model.Model#getObject()
		 */
		@Override
		public String getObject() {
			
			// Labels of at most one character get horizontal padding; the label model must not
			// return null here.
			if (TemplateDocumentationActionLink.this.getLabel().getObject().length() <= 1) {
				return "padding-left:10px; padding-right:10px;";
			} else {
				return "";
			}
		}
		
	}
	
	
	/**
	 * Constructor
	 * @param workspaceName - workspace name
	 */
	public TemplateDocumentationActionLink(IModel<String> workspaceName) {
		super();
		
		this.configModel = new WorkspaceConfigModel(workspaceName);
		
		this.setLabel(DatenlaborApplication.get().getNavigationConfig().getLabelHelp());
		this.getLink().add(new AttributeModifier("target","_blank"));
		this.getLink().add(new AttributeModifier("style", new StyleModel()));
	}


	/**
	 * @see dlab.web.actions.AbstractAction#calculateVisibility()
	 */
	@Override
	public boolean calculateVisibility() {
		
		// Visibility is recomputed on every call from the template's documentation for the current
		// locale.
		this.setVisibilityAllowed(StringUtils.isNotEmpty(this.getDocumentationWorkspace()));
	
		return this.isVisibilityAllowed();
	}


	
	
	/**
	 * @see dlab.web.actions.ActionLink#detachModels()
	 */
	@Override
	public void detachModels() {
		// The config model is detached before the superclass detaches its own models.
		this.configModel.detach();
		super.detachModels();
	}


	/**
	 * @return workspace name of template documentation workspace for current locale or null if no documentation for template exists
	 */
	private String getDocumentationWorkspace() {
		
		IWorkspaceTemplate template = this.getWorkspaceTemplate();
		String language = this.getLocale().getLanguage();
		
		// parse workspace template information
		String workspace = null;
		Set<ITemplateDocumentation> docSet = template != null ? template.getTemplateDocumentation() : null;
		if (docSet != null) {
			
			// The first entry listing the current language wins and ends the loop; a
			// language-independent entry is only a fallback and can be replaced by a later match.
			for (final ITemplateDocumentation doc : docSet) {
				if (doc != null) {
					// supported languages
					Set<String> languages = doc.getLanguageSupport();
					if (languages != null) {
						if (languages.contains(language)) {
							workspace = doc.getName();
							break;
						}
					} else {
						// language independent doc
						workspace = doc.getName();
					}
				}
			}

		}
		
		return workspace;
	}



	/**
	 * @return workspace config
	 */
	private IWorkspaceConfig getWorkspaceConfig() {

		return this.configModel.getObject();
	}


	/**
	 * @return workspace template
	 */
	private IWorkspaceTemplate getWorkspaceTemplate() {
		
		IWorkspaceTemplate template = null;
		
		if (this.getWorkspaceConfig() != null) {
			String workspaceTemplateClassName = this.getWorkspaceConfig().getWorkspaceTemplateName();
			try {

				// The template class is loaded and instantiated by name; any failure, including a
				// null or unknown name, is swallowed and yields no template, which hides the link.
				Class<?> claz = Class.forName(workspaceTemplateClassName);
				template = (IWorkspaceTemplate) claz.newInstance();

			} catch (Throwable e) {
				// nothing to do
			}
		}

		return template;
	}



	/**
	 * @see dlab.web.actions.AbstractAction#onBeforeRender()
	 */
	@Override
	protected void onBeforeRender() {

		// super
		super.onBeforeRender();
	}


	/**
	 * Opens the documentation workspace of the current workspace template
	 */
	public void onClick() {
		
		String docWorkspace = this.getDocumentationWorkspace();
		if (StringUtils.isNotEmpty(docWorkspace)) {
			
			// create resource locator
			ContentResourceLocator locator = new ContentResourceLocator(docWorkspace);
			// Passes the source workspace name so the documentation workspace knows which
			// workspace it documents.
			locator.setGenericParameter(this.configModel.getWorkspaceName());
	
			// dispatch
			WorkspaceDispatcher.dispatch(locator);
		}
	}
	
	
}
