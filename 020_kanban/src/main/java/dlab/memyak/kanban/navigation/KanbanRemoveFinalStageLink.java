package dlab.memyak.kanban.navigation;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.ILazyContentMapper;
import dlab.memyak.kanban.data.KanbanEntryContent;
import dlab.memyak.kanban.data.KanbanStageContent;
import dlab.memyak.kanban.view.KanbanContentProvider;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.RefreshAjaxTargetEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;

/**
 * A link to remove all kanban entries from the final stage.
 *
 */
public class KanbanRemoveFinalStageLink
																				extends AbstractKanbanRemoveLink {

	private static final long serialVersionUID = 1L;

	private KanbanContentProvider contentProvider;

	public KanbanRemoveFinalStageLink(KanbanContentProvider contentProvider) {
		// Confirmation is required because one click removes every entry of the final stage.
		super(true);
		this.contentProvider = contentProvider;
		getLink().add(new AttributeModifier("class", "enabledTaskDone"));
	}

	public KanbanRemoveFinalStageLink(String id, KanbanContentProvider contentProvider) {
		super(id, true);
		this.contentProvider = contentProvider;
		getLink().add(new AttributeModifier("class", "enabledTaskDone"));
	}

	/**
	 * Reads the content for the final stage from the content provider.
	 * @return the list with entries that can potentially removed.
	 */
	protected List<ILazyContentMapper<KanbanEntryContent>> getFinalStageContent() {
		// The last stage in the provider list is taken as the final stage. A null or empty list
		// yields an empty list, which keeps the link hidden.
		List<KanbanStageContent> _list = contentProvider.getList();
		if (_list != null && _list.size() > 0) {
			return _list.get(_list.size() - 1).getEntries();
		} else {
			return new ArrayList<ILazyContentMapper<KanbanEntryContent>>(0);
		}
		
	}

	/**
	 * Determines, if the user is allowed to change the content accordingly.
	 */
	@Override
	public boolean calculateVisibility() {
		// Visible only with edit rights on the workspace and at least one entry in the final
		// stage. If the check throws, the previous visibility is kept.
		try {
			setVisibilityAllowed(DatenlaborApplication.get().getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, this.contentProvider.getWorkspaceName(), getUser()) && !getFinalStageContent().isEmpty());
		} catch (Exception e) {
			// ignore rights violation
		}
		return isVisibilityAllowed();
	}

	public void onClick(AjaxRequestTarget target) {
		// Each entry is stored separately, so a failing entry does not stop the others. A single
		// refresh event follows the whole loop.
		for (ILazyContentMapper<KanbanEntryContent> lazy : getFinalStageContent()) {
			removeFromKanban(target, lazy);
		}
		send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}

}
