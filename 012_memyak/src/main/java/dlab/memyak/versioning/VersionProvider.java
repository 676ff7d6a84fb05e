package dlab.memyak.versioning;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IOrderableContent;
import dlab.api.content.service.IVersionListRequest;
import dlab.api.memyak.content.IContentIterator;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.versioning.IVersionProvider;
import dlab.api.util.SortOrder;
import dlab.content.manager.VersionListRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericContent;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wicket data provider class.
 * This provider loads a {@link #getList() list} of the versions of a {@link #getContentId() document}.
 * 
 * @param <T> Type to wrap a content selection,
 * extends {@link IGenericContent}.
 * @see GenericContent
 */
public class VersionProvider<T extends IGenericContent>
implements IVersionProvider<T>, IOrderableContent, IContentIterator {
	/**
	 * The class version id. 
	 */
	private static final long serialVersionUID = 1L;
	
	/** Logging interface. */
	private static final Logger logger = LoggerFactory.getLogger(VersionProvider.class);

	/**
	 * Null until the first call to getList(), size() or an iterator that loads; reset to null
	 * again by detach(), so the next access reloads the versions.
	 */
	private List<T> loadedVersions;
	private IContentId contentId;
	private IContentPath contentPath;
	private IWorkspaceName workspaceName;
	private LinkedHashMap<String, SortOrder> ordering;
	/**
	 * String form of the ordering last applied to the loaded list; needsSorting() compares against
	 * it to decide whether the list must be ordered again.
	 */
	private String sorting;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class<T> getContentClass() {		
		return (Class<T>) (Class) GenericContent.class;
	}

	public String getContentId() {
		return (contentId != null) ? contentId.getContentId() : null;
	}
	
	private IContentManager<?,?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}
	
	public String getContentPath() {
		return (contentPath != null) ? contentPath.getContentPath() : null;
	}
	
	@Override
	public int getIndexOf(String versionContentId) {
		if (StringUtils.isNotEmpty(versionContentId)) {
			/* handles the case that the provide is used without loading it but
			* by searching for the given version content ID - the list has then
			* to be loaded using method getList() */
			List<T> _loadedList = getList();
			// Stays -1 when the ID is not among the loaded versions; the loop stops at the first
			// match.
			int _foundIndex = -1;
			int _size = _loadedList.size();
			for(int _searchIndex = 0; _foundIndex == -1 && _searchIndex < _size; _searchIndex++) {
				
				// Each loaded element must implement IDirectAccessInfo, otherwise this cast fails.
				String _currentId = ((IDirectAccessInfo)_loadedList.get(_searchIndex)).getContentId();
				if (_currentId.equals(versionContentId)) {
					_foundIndex = _searchIndex;
				}
			}			
			return _foundIndex;
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns the full list of {@link #getContentId() all versions} of the document.
	 * <p>
	 * The list is loaded on first access and ordered again, whenever the
	 * {@link #getOrdering() ordering} has changed.
	 * 
	 * @return List containing the loaded versions.
	 */
	public List<T> getList() {
		/* This method has to check, if the ordering has been 
		 * changed, to ensure that content is reloaded using the potentially new
		 * order definition. */
		if (loadedVersions == null) {
			load();
		}
		if (needsSorting()) {
			getContentManager().orderContentList(loadedVersions, ordering, null, GenericContent.class);
		}
		return loadedVersions;
	}
	
	public boolean needsSorting() {
		// The comparison ignores case, so orderings whose string forms differ only in letter case
		// do not trigger a new sort.
		if (StringUtils.isDifferentIgnoreCase(sorting, StringUtils.toString(ordering))) {
			// Side effect: the new ordering is recorded here, so a second call returns false until
			// the ordering changes again.
			this.sorting = StringUtils.toString(ordering);
			return true;
		}
		return false;
	}

	@Override
	public String getNextContentId(String versionContentId) {
		int _index = getIndexOf(versionContentId);
		List<T> _loadedList = getList();
		// Index -1 (not found) and the last entry both yield null, as there is no next version.
		if ((_index >= 0) && (_index < size() - 1)) {
			return ((IDirectAccessInfo)_loadedList.get(_index + 1)).getContentId();
		} else {
			return null;
		}
	}
	
	
	public LinkedHashMap<String, SortOrder> getOrdering() {
		return ordering;
	}


	@Override
	public String getPrevContentId(String versionContentId) {
		int _index = getIndexOf(versionContentId);
		List<T> _loadedList = getList();
		// The first entry and an ID that is not found (-1) both yield null.
		if (_index > 0) {
			return ((IDirectAccessInfo)_loadedList.get(_index - 1)).getContentId();
		} else {
			return null;
		}
	}
	
	public String getWorkspaceName() {
		return (workspaceName != null) ? workspaceName.getWorkspaceName() : null;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void load() {
		// Raw cast because VersionListRequest is not declared with the generic type T.
		IVersionListRequest<T> _request = (IVersionListRequest) new VersionListRequest();
		_request.setContentClass(getContentClass());
		_request.setContentId(getContentId());
		_request.setWorkspaceName(getWorkspaceName());
		
		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		// If loading fails, loadedVersions stays null, so size() and the iterators then throw a
		// NullPointerException, and the next access tries to load again.
		try {
			getContentManager().loadVersionList(_request);
			/* The returned document id and path are taken over, as they may differ
			 * from the requested ones. */
			setContentId(_request.getContentId());
			setContentPath(_request.getContentPath());
			loadedVersions = _request.getContent();
			
		} catch (Throwable _t) {
			logger.info("Document versions could not be loaded.", _t);
		}
	}
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public IModel<T> model(T object) {
		return new Model(object);
	}

	/**
	 * An existing ContentId instance is updated in place instead of being replaced.
	 */
	public void setContentId(String contentId) {
		if (this.contentId == null) {
			this.contentId = new ContentId(contentId);
		} else {
			this.contentId.setContentId(contentId);
		}
	}
	
	public void setContentId(IContentId contentId) {
		this.contentId = contentId;
	}
	
	public void setContentPath(IContentPath contentPath) {
		this.contentPath = contentPath;
	}
	
	public void setContentPath(String contentPath) {
		if (this.contentPath == null) {
			this.contentPath = new ContentPath(contentPath);
		} else {
			this.contentPath.setContentPath(contentPath);
		}
	}
	
	public void setOrdering(LinkedHashMap<String, SortOrder> ordering) {
		this.ordering = ordering;
	}
	
	public void setWorkspaceName(IWorkspaceName workspaceName) {
		this.workspaceName = workspaceName;
	}
	
	public void setWorkspaceName(String workspaceName) {
		if (this.workspaceName == null) {
			this.workspaceName = new WorkspaceName(workspaceName);
		} else {
			this.workspaceName.setWorkspaceName(workspaceName);
		}
	}
	
	/**
	 * Returns the number of versions of a {@link #getContentId() document}.
	 * @return Size of the {@linkplain #getList() list of all versions}.  
	 */
	public long size() {
		if (loadedVersions == null) {
			load();
		}
		return loadedVersions.size();
	}
	
	@Override
	public int size(String contentId) {
		return (int)size();
	}
	
	public Iterator<T> iterator() {
		if (loadedVersions == null) {
			load();
		}
		return loadedVersions.iterator();
	}

	public Iterator<T> iterator(int first, int count) {
		if (loadedVersions == null) {
			load();
		}
		// Clamps the end to the list size; for example, first 10 and count 20 on 25 versions gives
		// 10 to 25. A first value beyond the size still makes subList throw.
		int _last = (first + count <= loadedVersions.size()) ? first + count : loadedVersions.size();
		return loadedVersions.subList(first, _last).iterator();
	}

	/**
	 * Unlike the int overload, this one does not load the list, so it needs an earlier load.
	 */
	public Iterator<? extends T> iterator(long first, long count) {
		// The long arguments are narrowed to int, so values beyond the int range wrap around.
		int _first = (int)first;
		int _count = (int)count;
		int _last = (_first + _count <= loadedVersions.size()) ? _first + _count : loadedVersions.size();
		return loadedVersions.subList(_first, _last).iterator();
	}
	
	@Override
	public void detach() {
		loadedVersions = null;
		sorting = null;
	}
}
