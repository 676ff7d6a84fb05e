/*
 * Soft removal marker of a content object. The check is transient content, and the setter takes a
 * Boolean that may be null.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface ISoftRemovalInfo extends Serializable
{

	public static final String SOFT_REMOVAL_MARKER_NAME = "softRemovalMarker";

	@TransientContent
	public boolean hasSoftRemovalMarker();

	public void setSoftRemovalMarker(Boolean softRemovalMarker);

}
