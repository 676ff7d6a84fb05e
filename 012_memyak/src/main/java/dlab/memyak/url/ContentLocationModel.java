/*
 * Produces a one-line location reference of the form [[wsp:name | cid:id or path:p | key:value ...
 * | title]], with every part after the workspace separated by " | ". Each private getter reads
 * either the workspace context or the content locator. When a context is present it takes
 * precedence: the content ID is then ignored and the view fields are filled. Without a context the
 * view getters return null or -1, so those parts are left out. getObject rebuilds the string on
 * every call, and detach passes detachment on to all three wrapped models.
 */
package dlab.memyak.url;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.ocm.IOrderedIdentifier;
import dlab.api.content.query.Scope;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * A model returning the location of a content item.
 * <p/>
 * initialized with interface {@link IContentLocator content locator} if only location information are available;
 * this provides the workspace name, the content path (optional) and the content ID (optional).
 * <p/>
 * Alternatively, initialized with interface {@link IWorkspaceContext workspace context}, which also provides the
 * active view information.
 */
public class ContentLocationModel extends Model<String>
{

	private static final long serialVersionUID = 1L;

	/**
	 * Each constructor sets either contentLocation or workspaceContext, never both, and every
	 * getter checks which one is present.
	 */
	private IModel<IContentLocator> contentLocation;

	private IModel<String> title;

	private IModel<IWorkspaceContext> workspaceContext;

	public ContentLocationModel(IContentLocator contentLocation, IModel<String> title)
	{
		super();
		Arg.notNull(contentLocation, "contentLocation");

		this.contentLocation = new Model<IContentLocator>(contentLocation);
		this.title = title;
	}

	public ContentLocationModel(IModel<IContentLocator> contentLocation, IModel<String> title)
	{
		super();
		Arg.notNull(contentLocation, "contentLocation");

		this.contentLocation = contentLocation;
		this.title = title;
	}

	public ContentLocationModel(IModel<IWorkspaceContext> workspaceContext)
	{
		super();
		Arg.notNull(workspaceContext, "workspaceContext");

		this.workspaceContext = workspaceContext;
	}

	@Override
	public void detach()
	{
		if (contentLocation != null)
			contentLocation.detach();
		if (title != null)
			title.detach();
		if (workspaceContext != null)
			workspaceContext.detach();
		super.detach();
	}

	private String getContentId()
	{
		// A present context always yields null here, which forces getObject into the path form.
		if (getWorkspaceContext() != null)
			return null;

		// first, try to read the identifier from the locator itself
		String _identifier = getIdentifier();
		if (StringUtils.isNotEmpty(_identifier))
			return _identifier;

		// fall back to the content ID of the locator
		return getContentLocation() != null ? getContentLocation().getContentId() : null;
	}

	private IContentLocator getContentLocation()
	{
		return contentLocation != null ? contentLocation.getObject() : null;
	}

	private String getContentPath()
	{
		// The context's path wins over the locator's path; getObject writes "/" when the result is
		// null or empty.
		if (getWorkspaceContext() != null)
			return getWorkspaceContext().getActiveViewContentPath();

		if (getContentLocation() != null)
			return getContentLocation().getContentPath();

		return null;
	}

	private String getGenericParameter()
	{
		if (getWorkspaceContext() != null)
			return getWorkspaceContext().getActiveViewGenericParameter();

		return null;
	}

	/**
	 * Reads the identifier if the locator is, or wraps, an ordered identifier.
	 */
	private String getIdentifier()
	{
		IContentLocator _contentLocator = getContentLocation();

		// A locator that is also a model is unwrapped first, so a locator that is both a model and
		// an ordered identifier is checked only through its wrapped object.
		if (_contentLocator != null && _contentLocator instanceof IModel)
		{
			Object _object = ((IModel<?>) _contentLocator).getObject();
			if (_object != null && _object instanceof IOrderedIdentifier)
				return ((IOrderedIdentifier) _object).getIdentifier();
		}
		else if (_contentLocator != null && _contentLocator instanceof IOrderedIdentifier)
		{
			return ((IOrderedIdentifier) _contentLocator).getIdentifier();
		}

		return null;
	}

	@Override
	public String getObject()
	{
		// Null means there is no usable location: neither a context nor a content ID.
		if (isNew())
			return null;

		StringBuilder _locationInformation = new StringBuilder();

		// opening tag
		_locationInformation.append("[[");

		// workspace is mandatory
		_locationInformation.append("wsp").append(":").append(getWorkspaceName());

		// location information, either content path or content ID
		if (StringUtils.isNotEmpty(getContentId()))
		{
			// For workspace docs, content ID 42 and title Notes with no context, the result is
			// [[wsp:docs | cid:42 | Notes]], since every view part is skipped.
			_locationInformation.append(" | ").append("cid").append(":").append(getContentId());
		}
		else
		{
			_locationInformation.append(" | ").append("path").append(":");
			if (StringUtils.isNotEmpty(getContentPath()))
				_locationInformation.append(getContentPath());
			else
				_locationInformation.append("/"); // root content path
		}

		// view information
		if (StringUtils.isNotEmpty(getViewClassName()))
			_locationInformation.append(" | ").append("viewClass").append(":")
					.append(getViewClassName());
		if (getViewScope() != null)
			_locationInformation.append(" | ").append("viewScope").append(":")
					.append(getViewScope().name());
		// Page and items-per-page appear only when positive, which also drops the -1 returned
		// without a context.
		if (getViewPage() != null && getViewPage() > 0)
			_locationInformation.append(" | ").append("viewPage").append(":")
					.append(getViewPage());
		if (getViewItemsPerPage() != null && getViewItemsPerPage() > 0)
			_locationInformation.append(" | ").append("viewItems").append(":")
					.append(getViewItemsPerPage());
		if (StringUtils.isNotEmpty(getViewQuery()))
			_locationInformation.append(" | ").append("viewQuery").append(":")
					.append(getViewQuery());

		// generic parameter
		if (StringUtils.isNotEmpty(getGenericParameter()))
			_locationInformation.append(" | ").append("generic").append(":")
					.append(getGenericParameter());

		// label information
		if (StringUtils.isNotEmpty(getTitle()))
			_locationInformation.append(" | ").append(StringUtils.trimCrLf(getTitle()));

		// closing tag
		_locationInformation.append("]]");

		return _locationInformation.toString();
	}

	private String getTitle()
	{
		// With a context the title is generated from the workspace name, a space, the active
		// view's label and the content path unless it is "/"; workspace docs, view List and path
		// /a give "docs List/a". The title model is used only without a context.
		if (getWorkspaceContext() != null)
		{
			StringBuilder _title = new StringBuilder();
			_title.append(getWorkspaceName()).append(" ");
			if (StringUtils.isNotEmpty(getViewName()))
				_title.append(getViewName());
			if (getContentPath() != null && !"/".equals(getContentPath()))
				_title.append(getContentPath());
			return StringUtils.trimWhiteSpace(_title.toString());
		}

		return title != null ? title.getObject() : null;
	}

	private String getViewClassName()
	{
		if (getWorkspaceContext() != null)
		{
			IView _activeView = getWorkspaceContext().getActiveView();
			IView _defaultView = getWorkspaceContext().getDefaultView();

			// if both views are defined and of the same class, returns null, so the default view is rendered
			if (_activeView != null && _defaultView != null)
				if (_activeView.getClass().getCanonicalName().equals(_defaultView.getClass().getCanonicalName()))
					return null;

			// Only the class, not the instance, identifies the view in the reference.
			return _activeView != null ? _activeView.getClass().getCanonicalName() : null;
		}

		return null;
	}

	private Integer getViewItemsPerPage()
	{
		if (getWorkspaceContext() != null)
			return getWorkspaceContext().getActiveViewItemsPerPage();

		return -1;
	}

	private String getViewName()
	{
		if (getWorkspaceContext() != null)
		{
			IView _activeView = getWorkspaceContext().getActiveView();
			if (_activeView != null)
				return _activeView.getLabel(DatenlaborSession.get().getLocale());
		}
		return null;
	}

	private Integer getViewPage()
	{
		if (getWorkspaceContext() != null)
			return getWorkspaceContext().getActiveViewPage();

		return -1;
	}

	private String getViewQuery()
	{
		if (getWorkspaceContext() != null)
		{
			// the delimiter | must not appear within the query, therefore each | is replaced
			String query = getWorkspaceContext().getActiveViewQuery();
			if (query != null)
				query = query.replaceAll("\\|", "::");
			return query;
		}

		return null;
	}

	private Scope getViewScope()
	{
		if (getWorkspaceContext() != null)
			return getWorkspaceContext().getActiveViewScope();

		return null;
	}

	private IWorkspaceContext getWorkspaceContext()
	{
		return workspaceContext != null ? workspaceContext.getObject() : null;
	}

	private String getWorkspaceName()
	{
		if (getWorkspaceContext() != null)
			return getWorkspaceContext().getWorkspaceName();

		if (getContentLocation() != null)
			return getContentLocation().getWorkspaceName();

		return null;
	}

	private boolean isNew()
	{
		// An empty but non-null content ID does not count as new; getObject then falls to the path
		// form using the locator's path.
		if (getWorkspaceContext() == null && getContentId() == null)
			return true;

		return false;
	}

}
