package dlab.content.manager;

import dlab.api.content.service.IContentListTaggingRequest;

import java.util.List;

/**
 * <p>Content list request with a tagging structure.
 *
 * @param <T> Java class type of the listed content.
 */
public class ContentListTaggingRequest<T> extends ContentListRequest<T> implements IContentListTaggingRequest<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * <p>The {@link #structure} is the list of structure elements.
	 */
	private List<String> structure;

	/**
	 * @return {@link #structure}
	 */
	public List<String> getStructure() {
		// Returns the stored list itself, so callers can change the structure of this request
		// through it.
		return this.structure;
	}

	/**
	 * @param structureList {@link #structure}
	 */
	public void setStructure(List<String> structureList) {
		// The list is stored, not copied, so later changes by the caller show up in this request.
		this.structure = structureList;
	}

}
