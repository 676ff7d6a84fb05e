/*
 * Outline text of a content object, kept under the property name outline.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface IOutlineContent extends Serializable
{

	public static final String OUTLINE_NAME = "outline";

	public String getOutline();

	public void setOutline(String outline);

}
