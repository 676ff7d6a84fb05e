package dlab.web.text.formatters;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentResourceLocator;
import dlab.web.content.ContentResourceReference;

import org.apache.wicket.Page;

/**
 * Base class for formatters that handle file resources
 * like audio data.<br>
 * A file is either a local resource in a workspace/application context
 * or a remote resource on an external server (eg. an image from Flickr).<br>
 * <br>
 * It implements the interface {@link IDirectAccessInfo} to allow direct access
 * to the location of a file.
 */
public abstract class AbstractFileFormatter
implements ITextFormatter, IDirectAccessInfo
{
  private static final long serialVersionUID = 1L;

  /** Page that contains a rendered resource. */
  private Page containingPage;

  /** Content that holds the resource (file). */
  private String contentId;

  /** Content that holds the resource (file). */
  private String contentPath;

  /**
   * Workspace that holds the content.<br>
   * If <code>null</code>, content is a local workspace resource.
   */
  private String workspaceName;

  /**
   * Content is downloaded as soon as the location is accessed
   * (eg. a block containing hyperlinks to audio data).
   */
  private boolean download;

  /**
   * Returns content id that holds the resource (file).
   *
   * @see dlab.api.content.ocm.IDirectAccessInfo
   * @see dlab.web.text.formatters.AudioFormatter
   */
  @Override
  public String getContentId()
  {
    return contentId;
  }

  /**
   * Returns the path of the content that holds the resource (file).
   *
   * @see dlab.api.content.ocm.IDirectAccessInfo
   * @see dlab.web.text.formatters.AudioFormatter
   */
  @Override
  public String getContentPath()
  {
    return contentPath;
  }

  /**
   * Extracts an external URL.
   * Only valid URLs beginning with 'http:' or 'https:' are accepted.
   *
   * @param file - URL of the file.
   *
   * @return External URL or <code>null</code>, if file name
   *         is not a valid URL.
   */
  protected String getExternalUrl(final String file)
  {
    if (file != null && (file.toLowerCase().indexOf("http:") == 0 || file.toLowerCase().indexOf("https:") == 0))
    {
      return file;
    }

    return null;
  }

  /**
   * Extracts the relative URL of an internal Apache Wicket resource.
   *
   * @param file - URL of the file.
   *
   * @return Wicket resource link or <code>null</code>, if file name
   *         isn't a Wicket resource reference.
   */
  protected String getInternalWicketResourceUrl(final String file)
  {
    // Unlike the external check, this prefix test is case-sensitive and needs "resource/" at index
    // 0, so "Resource/x" falls through to the local lookup.
    if (file != null && file.indexOf("resource/") == 0)
    {
      return file;
    }

    return null;
  }

  /**
   * Returns page that contains a rendered resource.<br>
   * If <code>null</code>, the resource is directly accessed by a plain link,
   * otherwise the resource is accessed by an (X)HTML-page.
   */
  public Page getPage()
  {
    return containingPage;
  }

  /**
   * Extracts the title of the file resource.
   *
   * @param title - File title.
   *
   * @return File title or <code>null</code>, if there is no
   *         file title specified.
   */
  protected String getTitle(String title)
  {
    String _title = null;

    if (title != null)
    {
      final int _i = title.indexOf('|');
      // A bar that is the last character yields no title at all (null), rather than an empty one.
      // Example: "a|b" gives "b", "a|" gives null, "ab" gives "ab".
      if ((_i >= 0) && (_i < title.length() - 1))
      {
        _title = title.substring(_i + 1);
      }
      else
      {
        // Only a title without any bar is taken whole; the trailing-bar case above is left as
        // null.
        if (_i < 0)
        {
          _title = title;
        }
      }
    }

    // The result is passed through trimWhiteSpace, so " | Song " yields "Song".
    return StringUtils.trimWhiteSpace(_title);
  }

  /**
   * Determines the abstract file resource URL by <code>file</code>.
   * If <code>file</code> is a valid URL this one is taken.
   *
   * @param file - URL of the file.
   *
   * @return Absolute file URL.<br>
   *         The format varies depending on the type of file and the storage location:
   *         <ul>
   *         <li><code>http(s)://&lt;resource&gt;</code> (external)</li>
   *         <li><code>resource/&lt;reference&gt;</code> (internal)</li>
   *         <li><code>&lt;workspace&gt;&lt;resource&gt;</code> (local)</li>
   *         </ul>
   */
  protected String getUrl(final String file, final String workspace, final String cid)
  {
    // Resource URL referenced by an external location?
    String _fileUrl = getExternalUrl(file);
    // External and internal URLs win over any workspace or content id passed in; those arguments
    // are used only for local files.
    if (_fileUrl != null)
    {
      return _fileUrl;
    }

    // Resource URL referenced by an internal location?
    _fileUrl = getInternalWicketResourceUrl(file);
    if (_fileUrl != null)
    {
      return _fileUrl;
    }

    // Resource URL referenced by a local location.
    final ContentResourceLocator _contentLocator = new ContentResourceLocator();
    // Both workspace and cid must be given to override the text's own location; if only one is
    // present, both fall back to this formatter's fields.
    if (workspace != null && cid != null)
    {
      // A workspace and a content id is specified at the file location.
      _contentLocator.setWorkspaceName(workspace);
      _contentLocator.setContentId(cid);
    }
    else
    {
      // The workspace and the content id of the text is taken.
      _contentLocator.setWorkspaceName(getWorkspaceName());
      _contentLocator.setContentId(getContentId());
    }

    _contentLocator.setResourceType("file");
    _contentLocator.setDownload(isDownload());
    // Anti-cache is always set for local files, so every call can produce a fresh URL for the same
    // file.
    _contentLocator.setAntiCache(true);
    _contentLocator.setResourceName(file);

    // The last argument is true only when a containing page is set, tying the URL form to whether
    // the resource is shown inside a page or through a plain link.
    return DatenlaborApplication.get()
                                .getAbsoluteUrl(ContentResourceReference.INSTANCE, _contentLocator, (getPage() != null));
  }

  @Override
  public String getWorkspaceName()
  {
    return workspaceName;
  }

  public boolean isDownload()
  {
    return download;
  }

  public void setContentId(final String contentId)
  {
    this.contentId = contentId;
  }

  public void setContentPath(final String contentPath)
  {
    this.contentPath = contentPath;
  }

  public void setDownload(final boolean download)
  {
    this.download = download;
  }

  public void setPage(final Page page)
  {
    containingPage = page;
  }

  public void setWorkspaceName(final String workspaceName)
  {
    this.workspaceName = workspaceName;
  }
}
