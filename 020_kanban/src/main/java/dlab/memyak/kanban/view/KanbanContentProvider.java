/*
 * Groups the entries of a wrapped generic content provider into kanban stage buckets and passes
 * all query, scope, ordering and workspace settings on to that wrapped provider. The bucket list
 * is built lazily: getList loads it whenever the cached list is null, creating one bucket per
 * configured stage and placing each entry by its status. Most setters forward to the wrapped
 * provider and drop the cached buckets when that provider reports itself detached, so the next
 * getList rebuilds from fresh data. In speed mode, detach and getList keep the cache until the
 * wrapped provider reports modified content.
 */
package dlab.memyak.kanban.view;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.IQuery;
import dlab.api.content.query.Scope;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.service.IOrderableContent;
import dlab.api.memyak.content.IContentProvider;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.util.SortOrder;
import dlab.content.query.Query;
import dlab.memyak.kanban.data.KanbanEntryContent;
import dlab.memyak.kanban.data.KanbanStage;
import dlab.memyak.kanban.data.KanbanStageContent;
import dlab.memyak.kanban.status.KanbanStatusControl;
import dlab.memyak.view.ContentProvider;
import dlab.util.comparing.Ordering;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class KanbanContentProvider implements IContentProvider<KanbanStageContent>, IOrderableContent {

	private static final long serialVersionUID = 1L;
	/**
	 * Wrapped provider that runs the select and search queries and yields the raw entries; created
	 * in init before any setter is called, because every setter forwards to it.
	 */
	private ContentProvider<KanbanEntryContent> contentProvider;
	/**
	 * Cached stage buckets; null means detached, and the next getList then calls load to rebuild
	 * them.
	 */
	private List<KanbanStageContent> kanbanStageContent;
	/**
	 * Recomputed on each load; it stays false until the first getList has loaded the entries.
	 */
	private boolean hasBacklogRank;

	public KanbanContentProvider() {
		init();
	}

	/**
	 * Compares the entry's trimmed status with each stage's trimmed status name, ignoring case,
	 * and adds the entry to the first match only, so status " Done " lands in stage "done". An
	 * entry with no status or with no matching stage goes to the first stage. At least one stage
	 * must exist, or get(0) throws IndexOutOfBoundsException.
	 */
	private void addKanbanEntry(List<KanbanStageContent> kanbanStageContent, ILazyContentMapper<KanbanEntryContent> lazy) {
		String status = StringUtils.trimWhiteSpace(lazy.getString("status"));
		boolean added = false;
		if (status != null) {
			Iterator<KanbanStageContent> it = kanbanStageContent.iterator();
			while (it.hasNext() && !added) {
				KanbanStageContent stageContent = it.next();
				String stageStatus = StringUtils.trimWhiteSpace(stageContent.getStatusName());
				if (stageStatus.equalsIgnoreCase(status)) {
					stageContent.addEntry(lazy);
					added = true;
				}
			}
		}
		if (!added) {
			/*
			 * add it to the first stage
			 */
			kanbanStageContent.get(0).addEntry(lazy);
			added = true;
		}
	}

	/**
	 * @see org.apache.wicket.model.IDetachable#detach()
	 */
	@Override
	public void detach() {
		// With manual detach on, the cache is kept here and only an explicit manualDetach clears
		// it; speed mode keeps it unless content was modified; otherwise every detach drops it.
		if (!isManualDetach()) {
			if (isSpeedMode()) {
				if (isContentModified()) {
					manualDetach();
				}
			} else {
				manualDetach();
			}
		}
	}

	@Override
	public String getContentId() {
		return contentProvider.getContentId();
	}

	@Override
	public String getContentPath() {
		return contentProvider.getContentPath();
	}

	@Override
	public Scope getContentScope() {
		return contentProvider.getContentScope();
	}

	@Override
	public Scope getCurrentContentScope() {
		return contentProvider.getCurrentContentScope();
	}

	@Override
	public Scope getDefaultContentScope() {
		return contentProvider.getDefaultContentScope();
	}

	@Override
	public int getIndexOf(String contentId) {
		// The index restarts at zero for each stage, so the result is the entry's position within
		// its own stage, not across the board; -1 when no stage holds the id.
		for (KanbanStageContent stage : getList()) {
			int index = 0;
			for (ILazyContentMapper<KanbanEntryContent> lazy : stage.getEntries()) {
				if (lazy.getContentId().equals(contentId)) {
					return index;
				}
				++index;
			}
		}
		return -1;
	}

	public List<KanbanStage> getKanbanStages() {
		return getStatusControl().getKanbanStages();
	}

	public String getKanbanStagesString() {
		return getStatusControl().getKanbanStagesString();
	}

	public List<KanbanStageContent> getList() {
		// Repeats the speed-mode check from detach so that modified content is picked up even
		// between request detaches.
		if (!isManualDetach() && isSpeedMode() && isContentModified()) {
			manualDetach();
		}
		if (isDetached()) {
			load();
		}
		return kanbanStageContent;
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#getMessageCount()
	 */
	@Override
	public int getMessageCount() {
		return contentProvider.getMessageCount();
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#getNextContentId(java.lang.String)
	 */
	@Override
	public String getNextContentId(String contentId) {
		// Navigation stays inside one stage: for the last entry of a stage the result is null and
		// does not continue to the next stage.
		for (KanbanStageContent stage : getList()) {
			Iterator<ILazyContentMapper<KanbanEntryContent>> it = stage.getEntries().iterator();
			while (it.hasNext()) {
				if (it.next().getContentId().equals(contentId)) {
					if (it.hasNext()) {
						return it.next().getContentId();
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	@Override
	public LinkedHashMap<String, SortOrder> getOrdering() {
		return contentProvider.getOrdering();
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#getPrevContentId(java.lang.String)
	 */
	@Override
	public String getPrevContentId(String contentId) {
		// Mirrors getNextContentId: for the first entry of a stage the result is null.
		for (KanbanStageContent stage : getList()) {
			ILazyContentMapper<KanbanEntryContent> last = null;
			for (ILazyContentMapper<KanbanEntryContent> lazy : stage.getEntries()) {
				if (lazy.getContentId().equals(contentId)) {
					if (last != null) {
						return last.getContentId();
					} else {
						return null;
					}
				}
				last = lazy;
			}
		}
		return null;
	}

	@Override
	public IQuery getSearchQuery() {
		return contentProvider.getSearchQuery();
	}

	@Override
	public int getSearchQueryLimit() {
		return contentProvider.getSearchQueryLimit();
	}

	@Override
	public String getSearchQueryString() {
		return contentProvider.getSearchQueryString();
	}

	@Override
	public int getSearchResultCount() {
		return contentProvider.getSearchResultCount();
	}

	@Override
	public IQuery getSelectQuery() {
		return contentProvider.getSelectQuery();
	}

	@Override
	public int getSelectQueryLimit() {
		return contentProvider.getSelectQueryLimit();
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#getSelectQueryScope()
	 */
	@Override
	public Scope getSelectQueryScope() {
		return contentProvider.getSelectQueryScope();
	}

	/**
	 * Matches the status name exactly and with case, unlike the case-insensitive, trimmed match
	 * used when entries are sorted into stages; null when no stage matches.
	 */
	public KanbanStageContent getStageContent(String stage) {
		for (KanbanStageContent stageContent : getList()) {
			if (stageContent.getStatusName().equals(stage)) {
				return stageContent;
			}
		}
		return null;
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#getStageCount()
	 */
	@Override
	public int getStageCount() {
		// Counts stages, not entries.
		return getList().size();
	}

	public String getStatusConfigurationExplanation(Locale locale) {
		return getStatusControl().getStatusConfigurationExplanation(locale);
	}

	private KanbanStatusControl getStatusControl() {
		// Requires the workspace's status control to be a KanbanStatusControl; any other type
		// throws ClassCastException.
		return (KanbanStatusControl) getWorkspaceConfig().getStatusControl();
	}

	@Override
	public List<String> getStructure() {
		return contentProvider.getStructure();
	}

	/**
	 * @return the workspaceConfig
	 */
	@Override
	public IWorkspaceConfig getWorkspaceConfig() {
		return contentProvider.getWorkspaceConfig();
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#getWorkspaceLocale()
	 */
	@Override
	public Locale getWorkspaceLocale() {
		return contentProvider.getWorkspaceLocale();
	}

	@Override
	public String getWorkspaceName() {
		return contentProvider.getWorkspaceName();
	}

	public boolean hasBacklogRank() {
		return hasBacklogRank;
	}

	/**
	 * @see dlab.api.entity.IEntityProvider#hasContent()
	 */
	@Override
	public boolean hasContent() {
		if (getMessageCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Goes through iterator(), so it loads the buckets if needed; true as soon as any stage holds
	 * an entry.
	 */
	public boolean hasEntries() {
		Iterator<KanbanStageContent> stages = iterator();
		while (stages.hasNext()) {
			if (stages.next().size() > 0) {
				return true;
			}
		}
		return false;
	}

	private void init() {
		contentProvider = new ContentProvider<KanbanEntryContent>(KanbanEntryContent.class);
		setSelectQuery(new Query("toDoEnabled", Boolean.TRUE));
		setOrdering(new Ordering("priority", SortOrder.ASCENDING));
		setSearchQueryLimit(-1);
		setSelectQueryLimit(-1);
	}

	/**
	 * @see dlab.api.entity.IEntityProvider#isContentModified()
	 */
	@Override
	public boolean isContentModified() {
		return contentProvider.isContentModified();
	}

	@Override
	public boolean isDetached() {
		// Looks only at the local bucket cache, not at the wrapped provider's state.
		if (kanbanStageContent == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isLoadStructure() {
		return contentProvider.isLoadStructure();
	}

	@Override
	public boolean isManualDetach() {
		return contentProvider.isManualDetach();
	}

	@Override
	public boolean isSoftRemovalContent() {
		return contentProvider.isSoftRemovalContent();
	}

	/**
	 * @see dlab.api.entity.IEntityProvider#isSpeedMode()
	 */
	@Override
	public boolean isSpeedMode() {
		return contentProvider.isSpeedMode();
	}

	@Override
	public Iterator<KanbanStageContent> iterator() {
		return getList().iterator();
	}

	/**
	 * @see org.apache.wicket.markup.repeater.data.IDataProvider#iterator(long, long)
	 */
	@Override
	public Iterator<KanbanStageContent> iterator(long first, long count) {
		List<KanbanStageContent> list = getList();
		// Clamps the end index to the list size: first 2, count 5, size 4 gives last 4 and the
		// sublist [2, 4). A first beyond the size is not clamped and makes subList throw.
		final int last = (int) (first + count <= list.size() ? first + count : list.size());
		return list.subList((int) first, last).iterator();
	}

	private void load() {
		// Resets the flag first so that a value from an earlier load does not survive a reload.
		hasBacklogRank = false;
		kanbanStageContent = new ArrayList<KanbanStageContent>();
		// Buckets follow the configured stage order, so the first configured stage is the one that
		// receives unmatched entries.
		for (KanbanStage stage : getKanbanStages()) {
			kanbanStageContent.add(new KanbanStageContent(stage));
		}
		// Entries arrive in the wrapped provider's ordering, which is priority ascending unless
		// setOrdering changed it.
		Iterator<ILazyContentMapper<KanbanEntryContent>> entries = contentProvider.iterator();
		while (entries.hasNext()) {
			ILazyContentMapper<KanbanEntryContent> lazy = entries.next();
			if (
					lazy.getBoolean("burndownEnabled")
					||
					lazy.getFloat("backlogRank") != null
			) {
				// backlog rank enabled
				hasBacklogRank = true;
			}
			addKanbanEntry(kanbanStageContent, lazy);
		}
	}

	@Override
	public <F> void loadContentColumn(String field, boolean ignoreSearchFormula, boolean excludeFieldFromSearchFormula,
			Class<F> fieldClass, Collection<F> result) {
		contentProvider.loadContentColumn(field, ignoreSearchFormula, excludeFieldFromSearchFormula, fieldClass, result);
	}

	/**
	 * Clears both the local buckets and the wrapped provider's data, so the next getList queries
	 * again.
	 */
	public void manualDetach() {
		kanbanStageContent = null;
		contentProvider.manualDetach();
	}

	@Override
	public IModel<KanbanStageContent> model(KanbanStageContent object) {
		return Model.of(object);
	}

	/**
	 * @see dlab.api.entity.IEntityProvider#resetSearch()
	 */
	@Override
	public void resetSearch() {
		// Like each forwarding setter below, it drops the buckets only when the wrapped provider
		// detached itself in response to the change, which keeps stage contents consistent with
		// the current query.
		contentProvider.resetSearch();
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#setContentId(dlab.api.content.location.IContentId)
	 */
	@Override
	public void setContentId(IContentId contentId) {
		contentProvider.setContentId(contentId);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setContentId(String contentId) {
		contentProvider.setContentId(contentId);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setContentPath(IContentPath contentPath) {
		contentProvider.setContentPath(contentPath);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setContentPath(String contentPath) {
		contentProvider.setContentPath(contentPath);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setContentScope(IModel<Scope> scope) {
		contentProvider.setContentScope(scope);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setContentScope(Scope scope) {
		contentProvider.setContentScope(scope);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setDefaultContentScope(Scope scope) {
		// Unlike the other setters, this one never drops the cached buckets.
		contentProvider.setDefaultContentScope(scope);
	}

	public void setKanbanStages(String stages) {
		getStatusControl().setKanbanStages(stages);
		// Unconditional, because the buckets are built from the stage configuration that has just
		// changed.
		manualDetach();
	}

	@Override
	public void setLoadStructure(boolean loadStructure) {
		contentProvider.setLoadStructure(loadStructure);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setManualDetach(boolean manualDetach) {
		contentProvider.setManualDetach(manualDetach);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setOrdering(LinkedHashMap<String, SortOrder> ordering) {
		// A changed ordering always invalidates the buckets, because entry order inside each stage
		// comes from it; the else branch rebuilds only the buckets and leaves the wrapped
		// provider's data loaded.
		contentProvider.setOrdering(ordering);
		if (contentProvider.isDetached()) {
			manualDetach();
		} else {
			/*
			 * When ordering changes, content must
			 * be reloaded on next getList().
			 */
			kanbanStageContent = null;
		}
	}

	@Override
	public void setSearchQuery(IModel<String> query) {
		contentProvider.setSearchQuery(query);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setSearchQuery(IQuery query) {
		contentProvider.setSearchQuery(query);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setSearchQuery(String query) {
		contentProvider.setSearchQuery(query);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setSearchQueryLimit(int maxResultEntries) {
		contentProvider.setSearchQueryLimit(maxResultEntries);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setSelectQuery(IQuery query) {
		contentProvider.setSelectQuery(query);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setSelectQueryLimit(int maxResultEntries) {
		contentProvider.setSelectQueryLimit(maxResultEntries);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#setSelectQueryScope(org.apache.wicket.model.IModel)
	 */
	@Override
	public void setSelectQueryScope(IModel<Scope> queryScope) {
		contentProvider.setSelectQueryScope(queryScope);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setSelectQueryScope(Scope queryScope) {
		contentProvider.setSelectQueryScope(queryScope);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setSoftRemovalContent(boolean softRemovalContent) {
		contentProvider.setSoftRemovalContent(softRemovalContent);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setSpeedMode(boolean speed) {
		contentProvider.setSpeedMode(speed);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setWorkspaceName(IWorkspaceName workspaceName) {
		contentProvider.setWorkspaceName(workspaceName);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	@Override
	public void setWorkspaceName(String workspaceName) {
		contentProvider.setWorkspaceName(workspaceName);
		if (contentProvider.isDetached()) {
			manualDetach();
		}
	}

	/**
	 * @see org.apache.wicket.markup.repeater.data.IDataProvider#size()
	 */
	@Override
	public long size() {
		// Reports the number of stages, which is what iterator(first, count) pages over.
		return getList().size();
	}

	/**
	 * @see dlab.api.memyak.content.IContentProvider#size(java.lang.String)
	 */
	@Override
	public int size(String contentId) {
		// Returns the entry count of the stage that holds the given id, or 0 when no stage holds
		// it.
		for (KanbanStageContent stage : getList()) {
			for (ILazyContentMapper<KanbanEntryContent> lazy : stage.getEntries()) {
				if (lazy.getContentId().equals(contentId)) {
					return stage.size();
				}
			}
		}
		return 0;
	}

}
