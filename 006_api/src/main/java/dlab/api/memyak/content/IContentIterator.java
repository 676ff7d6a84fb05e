/*
 * Navigates content relative to a given content id: its index, the neighbouring ids before and
 * after it, and a size; every method is marked IgnoredContent.
 */
package dlab.api.memyak.content;

import dlab.api.content.ocm.IgnoredContent;

import java.io.Serializable;

/**
 * content iterator for lazy content
 */
public interface IContentIterator extends Serializable {
	
	public @IgnoredContent int getIndexOf(String contentId);
	
	public @IgnoredContent String getNextContentId(String contentId);
	
	public @IgnoredContent String getPrevContentId(String contentId);
	
	public @IgnoredContent int size(String contentId);
	
	public @IgnoredContent void detach();

}
