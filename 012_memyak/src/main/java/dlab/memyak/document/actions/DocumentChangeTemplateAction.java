package dlab.memyak.document.actions;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentLocator;
import dlab.api.content.location.IContentPath;
import dlab.api.content.ocm.IEditAccessInfo;
import dlab.api.content.ocm.ILockedInfo;
import dlab.api.content.ocm.ISoftRemovalInfo;
import dlab.api.content.ocm.IVersionInfo;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.api.web.page.IResponsivePage;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.DocumentMetaInfo;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.expander.AjaxExpanderActionLink;
import dlab.web.expander.Expandable;
import dlab.web.expander.ExpandableScope;
import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action allows to change the template for a specific document.
 */
public class DocumentChangeTemplateAction extends AbstractAction
{
	/**
	 * This model returns a list of {@link TextListItem}'s for selecting a
	 * template for a document.
	 */
	private class DocumentTemplateChoicesModel extends
			LoadableDetachableModel<ArrayList<TextListItem>>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Returns a list of {@link TextListItem}'s.
		 */
		@Override
		protected ArrayList<TextListItem> load()
		{
			ArrayList<TextListItem> _templateDescriptions = new ArrayList<TextListItem>();
			// One item per template, keeping the template name as the choice id and the locale
			// label for display.
			List<IDocumentTemplate<?>> _templates = getDocumentTemplates(getWorkspaceName());

			for (IDocumentTemplate<?> _template : _templates)
			{
				// add entries
				_templateDescriptions.add(new TextListItem(_template.getName(),
						_template.getLabel(getLocale())));
			}

			// make sure that each entry is unique
			for (int _i = 0; _i < _templateDescriptions.size(); _i++)
			{
				// Later entries whose label equals this one get a counter suffix. For labels "A",
				// "A", "A" the result is "A", "A (2)", "A (3)", so every displayed label differs.
				String _label1 = _templateDescriptions.get(_i).getLabel();
				int _occurrs = 1;

				for (int _k = _i + 1; _k < _templateDescriptions.size(); _k++)
				{
					String _label2 = _templateDescriptions.get(_k).getLabel();

					// isDifferent returning false means the two labels are equal.
					if (!StringUtils.isDifferent(_label1, _label2))
					{
						_occurrs++;
						_templateDescriptions.get(_k).setLabel(
								_label2 + " (" + _occurrs + ")");
					}
				}
			}

			return _templateDescriptions;
		}

	}

	/**
	 * Returns the currently valid document template.
	 */
	private class DocumentTemplateModel extends
			LoadableDetachableModel<TextListItem>
	{
		private static final long serialVersionUID = 1L;
		private Class<? extends IDocumentTemplate<?>> templateClass = null;

		/**
		 * unsets the template class
		 */
		@Override
		public void detach()
		{
			// Cleared together with the loaded item so the next access resolves the template class
			// again from the stored meta info.
			templateClass = null;
			super.detach();
		}

		/**
		 * loads the current template.
		 * 
		 * @return
		 */
		private IDocumentTemplate<?> getCurrentTemplate()
		{
			// Called only for its side effect: loading fills templateClass before it is used
			// below.
			getObject();

			try
			{
				// Any failure yields null, which callers treat as "no current template".
				return DocumentTemplate.getDocumentTemplate(templateClass);
			}
			catch (Throwable _t)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Failure instantiating document template", _t);
				}

				return null;
			}
		}

		/**
		 * Returns the name of the current template.
		 * 
		 * @return
		 */
		private String getCurrentTemplateName()
		{
			TextListItem _item = getObject();

			return _item != null ? _item.getName() : null;
		}

		/**
		 * Loads the current document template name and sets
		 * the template class at the same time.
		 */
		@Override
		protected TextListItem load()
		{
			DocumentMetaInfo _meta = DocumentTemplate.loadDocumentMetaInfo(
					new WorkspaceName(getWorkspaceName()), getContentId(),
					getContentPath());

			// The template class comes from the document's stored meta info, not from the
			// workspace's template list.
			templateClass = DocumentTemplate.getDocumentTemplateClass(_meta
					.getDocumentTemplateClassName());

			try
			{
				IDocumentTemplate<?> _template = DocumentTemplate
						.getDocumentTemplate(templateClass);

				return new TextListItem(_template.getName());
			}
			catch (Throwable _t)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Failure loading template", _t);
				}
			}

			return null;
		}

		/**
		 * Receives either a template name or template class name and
		 * updates the document template information in the document meta-data
		 * memyak storage.
		 */
		@Override
		public void setObject(TextListItem object)
		{
			// The selected item's name is resolved to a registered template class. A null result
			// changes nothing.
			Class<? extends IDocumentTemplate<?>> _template = getDocumentTemplate(object);

			if (_template != null)
			{
				boolean _reloadView = !_template.getCanonicalName().equals(
						getCurrentTemplateName());

				// change template to new selection.
				DocumentTemplate.changeDocumentTemplate(new WorkspaceName(
						getWorkspaceName()), getContentId(), getContentPath(),
						_template, getWorkspaceLocale());

				// re-load the page using the new template.
				try
				{
					// The new document page reuses the current page's response page, so closing it
					// returns where the old one would. This cast requires the hosting page to
					// implement IResponsivePage.
					IDocument<?> _page = DocumentTemplate.createDocument(
							((IResponsivePage) getPage()).getResponsePage(),
							new WorkspaceName(getWorkspaceName()),
							getContentId(), getContentPath());

					// Drops the cached template before switching pages so later reads reflect the
					// changed meta info.
					detach();
					setResponsePage((Page) _page);
				}
				catch (Throwable _t)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug(
								"Failure when activiting new template display class",
								_t);
					}
				}
			}
		}
	}

	/**
	 * The workspace name might be required multiple times. This 1-line model
	 * implementation keeps the calling logic at a single place.
	 */
	private class WorkspaceNameModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;

		public String getWorkspaceNameValue()
		{
			// A null locator yields a null name instead of an exception.
			return contentLocator != null ? contentLocator.getWorkspaceName()
					: null;
		}

		@Override
		public String getObject()
		{
			return getWorkspaceNameValue();
		}
	}

	private static final long serialVersionUID = 1L;
	private IContentLocator contentLocator;
	/**
	 * Resolves the workspace configuration through the locator's workspace name each time it
	 * loads.
	 */
	private WorkspaceConfigModel config = new WorkspaceConfigModel(
			new WorkspaceNameModel());
	private static final Logger logger = LoggerFactory
			.getLogger(DocumentChangeTemplateAction.class);
	private AjaxDropDown<TextListItem> templateSelector;
	private AjaxExpanderActionLink selectTemplate;
	private DocumentTemplateModel documentTemplateModel;

	/**
	 * Constructor.
	 * 
	 */
	public DocumentChangeTemplateAction(IContentLocator contentLocator)
	{
		this.contentLocator = contentLocator;

		// Must run after contentLocator is set, because the models built in init read it.
		init();
	}

	/**
	 * Checks prerequirements such as whether the document is checked out by
	 * another user, is a version, is marked for removal or whether the user is
	 * allowed to edit the doc at all. The action is only visible if more than
	 * one template is available.
	 * 
	 * @return
	 */
	@Override
	public boolean calculateVisibility()
	{
		// The action shows only for an editable, current, non-removed document not locked by
		// someone else, and only if there is a real choice of more than one template.
		if (!isLockedByAnotherUser() && !isInVersionStorage()
				&& !hasSoftRemovalMarker() && isAllowedToEdit())
		{
			List<IDocumentTemplate<?>> _templates = getDocumentTemplates(getWorkspaceName());

			setVisibilityAllowed((_templates != null && _templates.size() > 1));
		}
		else
		{
			setVisibilityAllowed(false);
		}

		return isVisibilityAllowed();
	}

	public char getAccessKey()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Helper method that wraps access to the given content locator's content
	 * id.
	 * 
	 * @return
	 */
	private IContentId getContentId()
	{
		return new ContentId(contentLocator.getContentId());
	}

	/**
	 * Helper method that allows accessing the given content locator's path.
	 * 
	 * @return
	 */
	private IContentPath getContentPath()
	{
		return new ContentPath(contentLocator.getContentPath());
	}

	/**
	 * Helper method to find the document template for a given item. Does a
	 * simple lookup to resolve the item's name to a registered document
	 * template.
	 * 
	 * @param item
	 * @return
	 */
	private Class<? extends IDocumentTemplate<?>> getDocumentTemplate(
			TextListItem item)
	{
		return DocumentTemplate.getDocumentTemplateClass(item.getName());
	}

	/**
	 * This method checks whether a given content locator's document is
	 * currently checked-out by another user and returns <code>true</code> as
	 * soon as another user has a lock (checkout).
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private boolean isLockedByAnotherUser()
	{
		// These checks apply only when the locator is also a model of the content. Otherwise this
		// reports "not locked", and isAllowedToEdit reports false, which hides the action.
		if (contentLocator instanceof IModel)
		{
			Object _object = ((IModel) contentLocator).getObject();

			if (_object != null && _object instanceof ILockedInfo)
			{
				if (((ILockedInfo) _object).isLocked()
						&& StringUtils.isDifferent(
								((ILockedInfo) _object).getLockedByUid(),
								DatenlaborSession.get().getUserId()))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This method can be used to detect whether a document is an historic
	 * version. Versioned documents might not be modified.
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private boolean isInVersionStorage()
	{
		if (contentLocator instanceof IModel)
		{
			Object _object = ((IModel) contentLocator).getObject();

			if (_object != null && _object instanceof IVersionInfo)
			{
				return ((IVersionInfo) _object).isVersion();
			}
		}

		return false;
	}

	/**
	 * Helper method to check if editing is allowed.
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private boolean isAllowedToEdit()
	{
		if (contentLocator instanceof IModel)
		{
			Object _object = ((IModel) contentLocator).getObject();

			if (_object != null && _object instanceof IEditAccessInfo)
			{
				return ((IEditAccessInfo) _object).isAllowedToEdit();
			}
		}

		return false;
	}

	/**
	 * This method checks the given object for the soft removal marker.
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private boolean hasSoftRemovalMarker()
	{
		if (contentLocator instanceof IModel)
		{
			Object _object = ((IModel) contentLocator).getObject();

			if (_object != null && _object instanceof ISoftRemovalInfo)
			{
				return ((ISoftRemovalInfo) _object).hasSoftRemovalMarker();
			}
		}

		return false;
	}

	/**
	 * Returns those document templates that are available for the given
	 * workspace. It also includes the currently selected template if it can be
	 * resolved.
	 * 
	 * @param workspaceName
	 * @return
	 */
	private List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName)
	{
		List<IDocumentTemplate<?>> _templates = getWorkspaceTemplate()
				.getDocumentTemplates(workspaceName);
		// Relies on init having created documentTemplateModel before any template list is
		// requested.
		IDocumentTemplate<?> _currentTemplate = documentTemplateModel
				.getCurrentTemplate();

		if (_templates != null && _currentTemplate != null)
		{
			for (IDocumentTemplate<?> _t : _templates)
			{
				// Templates are matched by name, not by instance.
				if (_t.getName().equals(_currentTemplate.getName()))
					// current template is known within workspace templates...
					return _templates;
			}

			// current template is not part of workspace list - explicitly add
			// it
			_templates.add(_currentTemplate);
		}

		return _templates;
	}

	public IModel<String> getLabel()
	{
		throw new UnsupportedOperationException();
	}

	private IWorkspaceConfig getWorkspaceConfig()
	{
		return (IWorkspaceConfig) config.getObject();
	}

	/**
	 * Returns the workspace locale. This is provided by an implementation of
	 * the {@link IWorkspaceConfig}, which is associated with the current
	 * workspace.
	 * 
	 * @return
	 */
	private Locale getWorkspaceLocale()
	{
		return getWorkspaceConfig().getWorkspaceLocale();
	}

	/**
	 * Returns the current workspace name.
	 * 
	 * @return
	 */
	private String getWorkspaceName()
	{
		return contentLocator.getWorkspaceName();
	}

	/**
	 * Returns the current workspace service.
	 * 
	 * @return
	 */
	public IWorkspaceService<?, ?> getWorkspaceService()
	{
		return MemyakApplication.get().getWorkspaceService();
	}

	/**
	 * Helper method to return the current workspace template instance.
	 * 
	 * @return
	 */
	private IWorkspaceTemplate getWorkspaceTemplate()
	{
		return getWorkspaceService().getWorkspaceTemplate(
				getWorkspaceTemplateName());
	}

	/**
	 * Helper method that returns the workspace template name.
	 * 
	 * @return
	 */
	private String getWorkspaceTemplateName()
	{
		// Without a resolvable configuration the template name is null.
		if (config != null && config.getObject() != null)
		{
			return config.getObject()
					.getWorkspaceTemplateName();
		}

		return null;
	}

	/**
	 * Initializes the component as such.
	 */
	private void init()
	{
		add(new ExpandableScope());

		selectTemplate = new AjaxExpanderActionLink("selectTemplate");
		selectTemplate.setExpandableLabel(new StringResourceModel(
				"expandableLabel", this, null));
		selectTemplate.setCollapsableLabel(new StringResourceModel(
				"collapsableLabel", this, null));
		add(selectTemplate);

		documentTemplateModel = new DocumentTemplateModel();
		// Choices are rendered with "label" as the display text and "name" as the id. The model's
		// setObject performs the template change.
		templateSelector = new AjaxDropDown<TextListItem>("templateSelector",
				documentTemplateModel, new DocumentTemplateChoicesModel(),
				new ChoiceRenderer<TextListItem>("label", "name"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				// Collapses the expander as soon as a selection is made, before the default update
				// handling runs.
				selectTemplate.collapse();

				super.onUpdate(target);
			}
		};
		templateSelector.add(new Expandable());

		add(templateSelector);
	}

	public void setAccessKey(char accessKey)
	{
		throw new UnsupportedOperationException();
	}

	public void setAccessKey(IModel<String> accessKey)
	{
		throw new UnsupportedOperationException();
	}

	public void setAccessKey(String accessKey)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLabel(IModel<String> actionLabel)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLabel(String actionLabel)
	{
		throw new UnsupportedOperationException();
	}
}
