package dlab.memyak.view;

import dlab.memyak.content.location.ContentPath;
import dlab.web.actions.AbstractActionLink;
import dlab.web.events.RefreshAjaxTargetEvent;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxFallbackLink;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.link.AbstractLink;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Link to a location of the workspace structure, as used by the path and the child entries of the
 * structural navigator. With Ajax navigation allowed the page is refreshed by Ajax.
 */
public abstract class StructuralActionLink extends AbstractActionLink {

	private static final long serialVersionUID = 1L;

	/**
	 * Read only when clicked, so the model may supply a path that changes after construction.
	 */
	private IModel<ContentPath> contentPath;

	public StructuralActionLink(String id, boolean allowAjaxNavigation, String label, ContentPath contentPath) {
		this(id, allowAjaxNavigation, new Model<String>(label), new Model<ContentPath>(contentPath));
	}

	public StructuralActionLink(String id, boolean allowAjaxNavigation, IModel<String> label, IModel<ContentPath> contentPath) {
		// The link is built before this object exists, so it finds this object as its parent on
		// click.
		super(id, label, null, newLink(ACTION_LINK_ID, allowAjaxNavigation));
		this.contentPath = contentPath;
	}

	private static AbstractLink newLink(String id, boolean allowAjaxNavigation) {
		if (allowAjaxNavigation) {
			return new AjaxFallbackLink<Void>(id) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					// The target is null when the request fell back to a normal link; onClick then
					// skips the refresh event.
					findParent(StructuralActionLink.class).onClick(target);
				}
			};
		}
		return new Link<Void>(id) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// A null target makes the structure change without sending a refresh event; the
				// normal request renders the page anew.
				findParent(StructuralActionLink.class).onClick(null);
			}
		};
	}

	/**
	 * Not used: the link is created by the constructor.
	 */
	@Override
	public AbstractLink createLink(String id) {
		return newLink(id, true);
	}

	private void onClick(AjaxRequestTarget target) {
		// The structure changes before the refresh event, so the components that refresh see the
		// new location.
		onStructureChange(contentPath.getObject());
		if (target != null) {
			// Broadcast breadth-first from the page, so every component of the page gets the event
			// with the Ajax target.
			send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
		}
	}

	/**
	 * Called when the link is clicked, with the location it leads to.
	 */
	public abstract void onStructureChange(ContentPath contentPath);
}
