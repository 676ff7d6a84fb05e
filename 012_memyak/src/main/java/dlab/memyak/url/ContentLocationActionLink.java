/*
 * Action link whose value is the [[...]] location string built by ContentLocationModel, either
 * from a content locator with a title or from a workspace context; each constructor only chooses
 * which model to hand to UrlActionLink.
 */
package dlab.memyak.url;

import dlab.api.content.location.IContentLocator;
import dlab.memyak.templating.WorkspaceContextModel;
import dlab.util.text.StringUtils;
import dlab.web.url.UrlActionLink;

import org.apache.wicket.model.IModel;

public class ContentLocationActionLink extends UrlActionLink
{

	private static final long serialVersionUID = 1L;

	public ContentLocationActionLink(IContentLocator location, IModel<String> title)
	{
		super(new ContentLocationModel(location, title));
	}

	public ContentLocationActionLink(IModel<IContentLocator> location, IModel<String> title)
	{
		super(new ContentLocationModel(location, title));
	}

	public ContentLocationActionLink(String id, IContentLocator location, IModel<String> title)
	{
		super(id, new ContentLocationModel(location, title));
	}

	public ContentLocationActionLink(String id, IModel<IContentLocator> location, IModel<String> title)
	{
		super(id, new ContentLocationModel(location, title));
	}

	public ContentLocationActionLink(String id, WorkspaceContextModel workspaceContext)
	{
		super(id, new ContentLocationModel(workspaceContext));
	}

	public ContentLocationActionLink(WorkspaceContextModel workspaceContext)
	{
		super(new ContentLocationModel(workspaceContext));
	}

	@Override
	public boolean calculateVisibility()
	{
		// Hidden whenever the location string is null or empty, including when the model reports
		// itself new; only otherwise does the base class decide.
		if (StringUtils.isEmpty(getModelObject()))
			return false;

		return super.calculateVisibility();
	}

	/**
	 * Fixed title made of the empty bracket pair of the location syntax.
	 */
	public String getLinkTitle()
	{
		return "[[ ]]";
	}
}
