/*
 * Holds a content id that is either given directly or read from page parameters. In the
 * parameters, the named "cid" value takes precedence and the second indexed path segment is the
 * fallback.
 */
package dlab.memyak.content.location;

import dlab.api.content.location.IContentId;
import dlab.util.text.StringUtils;

import org.apache.wicket.request.mapper.parameter.PageParameters;

public class ContentId implements IContentId
{
  private static final long serialVersionUID = 1L;
  private String contentId;

  public ContentId(String contentId)
  {
    setContentId(contentId);
  }
  public ContentId(PageParameters parameters)
  {
    setContentId(parameters);
  }

  public String getContentId()
  {
    return contentId;
  }
  public void setContentId(PageParameters parameters)
  {
    // Cleared first, so null parameters leave the id null instead of keeping an earlier value.
    contentId = null;

    if (parameters != null)
    {
      // Index 1 is used only when "cid" is empty; it pairs with WorkspaceName, which reads index
      // 0.
      contentId = parameters.get("cid").toString();
      if (StringUtils.isEmpty(contentId))
        contentId = parameters.get(1).toString();
    }
  }
  public void setContentId(String contentId)
  {
    this.contentId = contentId;
  }
  public String toString()
  {
    return contentId;
  }
}
