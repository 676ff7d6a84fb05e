/*
 * Adds a single tagging property to generic content, named by TAGGING_NAME.
 */
package dlab.api.memyak.content;

import dlab.api.content.tagging.ITagging;

public interface ITaggingContent extends IGenericContent {
	
	public static final String TAGGING_NAME = "tagging";
	
	public ITagging getTagging();

	public void setTagging(ITagging tagging);
		
}
