/*
 * Adds a clustering tagging to clusterable content; CLUSTERING_NAME names that property.
 */
package dlab.api.memyak.content;

import dlab.api.content.tagging.ITagging;

public interface IClusterEnabledContent extends IClusterableMarker {

	public static final String CLUSTERING_NAME = "clustering";

	public ITagging getClustering();

	public void setClustering(ITagging clustering);

}
