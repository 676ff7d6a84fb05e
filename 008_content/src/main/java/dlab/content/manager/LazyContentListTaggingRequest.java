package dlab.content.manager;

import dlab.api.content.service.ILazyContentListTaggingRequest;

import java.util.List;

/**
 * <p>Lazy content list request with a tagging structure.
 *
 * @param <T> Java class type of the listed content.
 */
public class LazyContentListTaggingRequest<T> extends LazyContentListRequest<T>
        implements
            ILazyContentListTaggingRequest<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * <p>The {@link #structure} is the list of structure elements.
	 */
	private List<String> structure;

	/**
	 * @return {@link #structure}
	 */
	public List<String> getStructure() {
		// Returns the stored list itself, so callers can change the structure through it.
		return this.structure;
	}

	/**
	 * @param structureList {@link #structure}
	 */
	public void setStructure(List<String> structureList) {
		// The list is stored, not copied; this subclass adds a structure to the lazy list request
		// but does not override toString, so the structure is not logged.
		this.structure = structureList;
	}

}
