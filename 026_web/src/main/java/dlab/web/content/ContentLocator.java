package dlab.web.content;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Url;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * <p>
 * Defines parameters for the location of content. The properties are represented as page
 * parameters. Subclasses can define additional properties. They are appended as further
 * parameters.
 * </p>
 * <p>
 * The first positional parameter is the workspace name, the second positional parameter is the
 * content id. Both can also be given as the named parameters "wsp" and "cid".
 * </p>
 */
public class ContentLocator extends PageParameters implements IDirectAccessInfo
{
  /**
   * The char delimiter between key and value pair.
   */
  public static final String KEY_VALUE_DELIMITER = "=";

  /**
   * The char used for value defintion on the left side.
   */
  public static final String LEFT_VALUE_DELIMITER = "[";

  /**
   * The char used for value defintion on the right side.
   */
  public static final String RIGHT_VALUE_DELIMITER = "]";

  private static final long serialVersionUID = 1L;

  /**
   * The char delimiter in a parameter string representation.
   */
  public static final String TOKEN_DELIMITER = ",";

  /**
   * Packs the key and value into a string allowing arbitrary values like a '/' char.
   * <code>[${key}=${value}]</code>
   * 
   * @param key
   *          The key name.
   * @param value
   *          The value related to the key.
   * @return The encoded keyvalue pair.
   */
  public static String encodeKeyValue(final String key, final String value)
  {
    return LEFT_VALUE_DELIMITER + key + KEY_VALUE_DELIMITER + value + RIGHT_VALUE_DELIMITER;
  }

  /**
   * Extracts the key out of an encoded keyvalue pair.
   * 
   * @param encodedKeyValue
   *          The encoded keyvalue pair.
   * @return The key, if available, otherwise null.
   */
  private static String extractKey(final String encodedKeyValue)
  {
    if (encodedKeyValue.contains(KEY_VALUE_DELIMITER))
    {
      // The key ends at the first "=", so a key can never contain "=" while the value may.
      // Example: "0=[a=b]" gives key "0".
      final int keyEndIndex = encodedKeyValue.indexOf(KEY_VALUE_DELIMITER);
      return encodedKeyValue.substring(0, keyEndIndex);
    }
    else
    {
      return null;
    }
  }

  /**
   * Extracts the value out of an encoded keyvalue pair.
   * 
   * @param encodedKeyValue
   *          The encoded keyvalue pair.
   * @return The value, if available, otherwise null.
   */
  private static String extractValue(final String encodedKeyValue)
  {
    // The value is taken from the first "[" up to the last "]", so a value may itself contain "=",
    // "[" or "]". An entry without brackets yields null.
    final int valueStartIndex = encodedKeyValue.indexOf(LEFT_VALUE_DELIMITER);
    final int valueEndIndex = encodedKeyValue.lastIndexOf(RIGHT_VALUE_DELIMITER);
    if (valueStartIndex >= 0 && valueEndIndex >= 0)
    {
      return encodedKeyValue.substring(valueStartIndex + LEFT_VALUE_DELIMITER.length(),
          valueEndIndex);
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns null for any key that is not a decimal integer, including a null key, so the caller
   * can tell positional entries from named ones.
   */
  private static Integer getIndex(final String key)
  {
    try
    {
      return Integer.parseInt(key);
    }
    catch (final Throwable t)
    {
      return null;
    }
  }

  /**
   * Parses the parameters of the wicket parameter string representation into content locator. The
   * content locator is a subtype of PageParameters.
   * 
   * @param parameterString
   *          The parameter string to be parsed.
   * @return A new content locator instance with the values of the arguments.
   */
  public static ContentLocator parse(final String parameterString)
  {
    // Values are not escaped, so a value containing "," is split into two tokens and the second
    // part is lost or misread.
    final StringTokenizer tokenizer = new StringTokenizer(parameterString, TOKEN_DELIMITER);
    final ContentLocator result = new ContentLocator();
    while (tokenizer.hasMoreTokens())
    {
      final String entry = StringUtils.trimWhiteSpace(tokenizer.nextToken());
      if (StringUtils.isNotEmpty(entry))
      {
        final String key = extractKey(entry);
        final String value = extractValue(entry);
        // Numeric keys become positional parameters, so "1=[x]" fills the same slot that
        // setContentId writes.
        final Integer index = getIndex(key);
        if (index != null)
        {
          result.set(index, value);
        }
        else if (key != null)
        {
          result.set(key, value);
        }
      }
    }
    return result;
  }

  /**
   * Creates a new content location with default settings.
   */
  public ContentLocator()
  {
    super();
  }

  /**
   * Creates a new content locator with the properties of the page parameters. You can use the
   * result to navigate.
   * 
   * @param parameters
   *          The page parameters indicating the content to be displayed and the style to be used.
   */
  public ContentLocator(final PageParameters parameters)
  {
    super();
    this.overwriteWith(parameters);
  }

  /**
   * Creates a new content locator with the properties of the page parameters. You can use the
   * result to navigate.
   * 
   * @param request
   *          The request containing the parameters. The inherited parameters should be given in the
   *          URI (path).
   * @param startAtSegment
   *          The index of the first segment, which should be a parameter for the application. The
   *          value must not be smaller than 0 or the method will consider the value to be 0.
   *          Otherwise the value must be smaller than the number of segments or the results has no
   *          segments given as positional parameters.
   */
  public ContentLocator(final Request request, final int startAtSegment)
  {
    super();
    this.init(request, startAtSegment);
  }

  /**
   * Creates a new content locator with the segments following the omitSegments and with the
   * additional request parameters.
   * 
   * @param request
   *          The request containing the parameters. The inherited parameters should be given in the
   *          URI (path).
   * @param omitSegments
   *          The start segments, which should not be regarded as parameter entries. Normally these
   *          parameters are static values of the web application. The string is tokenized by '/'.
   *          The method will not check, whether all segments do match the ones given as positional
   *          parameters.
   */
  public ContentLocator(final Request request, final String omitSegments)
  {
    super();
    if (StringUtils.isEmpty(omitSegments))
    {
      this.init(request, 0);
    }
    else
    {
      if (request != null)
      {
        final Url requestUrl = request.getUrl();
        // The omitted prefix only counts when the URL text starts with it. Otherwise no segments
        // or request parameters are read and the locator stays empty.
        final int startIndex = requestUrl.toString().indexOf(omitSegments);
        if (startIndex == 0)
        {
          // The number of "/" separated tokens gives the segment offset. Example: "app/view" skips
          // 2 segments.
          final StringTokenizer tokens = new StringTokenizer(omitSegments, "/");
          this.init(request, tokens.countTokens());
        }
      }
    }
  }

  /**
   * Sets a workspace name. The name should be a valid workspace name. But this is not checked in
   * this class.
   * 
   * @param workspaceName
   *          The workspace name.
   */
  public ContentLocator(final String workspaceName)
  {
    super();
    Arg.notNull(workspaceName, "workspaceName");
    this.setWorkspaceName(workspaceName);
  }

  /**
   * The id to the content to be displayed. Returns null, if not set.
   * 
   * @return The id of the content to be displayed.
   */
  @Override
  public String getContentId()
  {
    // The named "cid" wins over the second positional segment.
    String result = super.get("cid").toString();
    if (StringUtils.isEmpty(result))
    {
      result = super.get(1).toString();
    }
    return result;
  }

  /**
   * Returns the path to the content. Returns null, if not set.
   * 
   * @return The path to the content.
   */
  @Override
  public String getContentPath()
  {
    return super.get("path").toString();
  }

  /**
   * Returns the stored page reference key.
   * 
   * @return The stored page reference key.
   */
  public String getResponsePageReferenceKey()
  {
    return super.get("responsepage").toString();
  }

  /**
   * Returns the workspace name, if any.
   * 
   * @return The workspace name, if any.
   */
  @Override
  public String getWorkspaceName()
  {
    // The named "wsp" wins over the first positional segment.
    String result = super.get("wsp").toString();
    if (StringUtils.isEmpty(result))
    {
      result = super.get(0).toString();
    }
    return result;
  }

  /**
   * Returns, whether the parameter contains other values than the default ones.
   * 
   * @return True, if the parameter contains other values than the default ones, otherwise false.
   */
  public boolean hasNonDefaultSetting()
  {
    for (final String key : this.getNamedKeys())
    {
      // Any named key other than "workspaceName" counts as non-default, so a named "wsp" or "cid"
      // also returns true.
      if (StringUtils.isDifferent(key, "workspaceName"))
      {
        return true;
      }
    }
    return false;
  }

  private void init(final Request request, final int startAtSegment)
  {
    if (request != null)
    {
      final Url requestUrl = request.getUrl();
      final List<String> segments = requestUrl.getSegments();
      if (segments != null)
      {
        // Negative offsets are clamped to 0.
        final int offset = startAtSegment >= 0 ? startAtSegment : 0;
        requestUrl.removeLeadingSegments(offset);
        // The loop reads the segment list fetched before removeLeadingSegments, so whether the
        // leading segments are skipped depends on whether that list reflects the removal.
        for (int j = 0; j < segments.size(); j++)
        {
          this.set(j, segments.get(j));
        }
      }

      final IRequestParameters parameters = request.getRequestParameters();
      if (parameters != null)
      {
        for (final String key : parameters.getParameterNames())
        {
          // Request parameters are added, not set, so a name that occurs more than once keeps all
          // of its values.
          this.add(key, parameters.getParameterValue(key));
        }
      }
    }
  }

  /**
   * The flag, whether to display the content in edit mode. Returns false, if not set.
   * 
   * @return Whether to display the content in edit mode.
   */
  public boolean isEdit()
  {
    return super.get("edit").toBoolean();
  }

  /**
   * Sets the contentId.
   * 
   * @param contentId
   *          The contentId to be set.
   */
  public void setContentId(final String contentId)
  {
    // Both the named and the positional form are cleared, so the getter's fallback cannot return a
    // stale value.
    super.remove("cid");
    if (contentId != null || this.getIndexedCount() > 2)
    {
      super.set(1, contentId != null ? contentId : "");
    }
    else
    {
      super.remove(1);
    }
  }

  /**
   * Sets the contentPath.
   * 
   * @param contentPath
   *          The contentPath to be set.
   */
  public void setContentPath(final String contentPath)
  {
    super.remove("path");
    if (StringUtils.isNotEmpty(contentPath))
    {
      super.add("path", contentPath);
    }
  }

  /**
   * Sets the edit flag.
   * 
   * @param edit
   *          The edit flag.
   */
  public void setEdit(final boolean edit)
  {
    super.remove("edit");
    super.add("edit", edit);
  }

  /**
   * Sets the response page reference key.
   * 
   * @param page
   *          The page containing the reference.
   */
  public void setResponsePageReferenceKey(final Page page)
  {
    super.remove("responsepage");
    if (page != null)
    {
      super.add("responsepage", page.getPageId());
    }
  }

  /**
   * Sets the response page reference key.
   * 
   * @param page
   *          The page reference.
   */
  public void setResponsePageReferenceKey(final PageReference page)
  {
    super.remove("responsepage");
    if (page != null)
    {
      super.add("responsepage", page.getPageId());
    }
  }

  /**
   * Sets the response page reference key.
   * 
   * @param pageReferenceKey
   *          The page reference key.
   */
  public void setResponsePageReferenceKey(final String pageReferenceKey)
  {
    super.remove("responsepage");
    if (StringUtils.isNotEmpty(pageReferenceKey))
    {
      super.add("responsepage", pageReferenceKey);
    }
  }

  /**
   * Sets the workspace name, if it is not empty.
   * 
   * @param workspaceName
   *          The workspace name to be set.
   */
  public void setWorkspaceName(final String workspaceName)
  {
    // Both forms are cleared. An empty name leaves the workspace unset, which differs from the
    // constructor, where only null is rejected.
    super.remove("wsp");
    if (StringUtils.isNotEmpty(workspaceName) || this.getIndexedCount() > 1)
    {
      super.set(0, StringUtils.isNotEmpty(workspaceName) ? workspaceName : "");
    }
    else
    {
      super.remove(0);
    }
  }

  @Override
  public String toString()
  {
    final StringBuilder result = new StringBuilder();
    // The output uses the same "key=[value]" form that parse reads. Example:
    // "0=[ws],1=[id],edit=[true]".
    for (int j = 0; j < this.getIndexedCount(); j++)
    {
      if (j > 0)
      {
        result.append(TOKEN_DELIMITER);
      }
      final String key = String.valueOf(j);
      result.append(key);
      result.append(KEY_VALUE_DELIMITER);
      final String value = this.get(j).toString();
      result.append(LEFT_VALUE_DELIMITER).append(value).append(RIGHT_VALUE_DELIMITER);
    }
    // A trailing "," is written even when no named keys follow. parse skips the empty token, so
    // the round trip still works.
    if (result.length() > 0)
    {
      result.append(TOKEN_DELIMITER);
    }

    final Iterator<String> keys = this.getNamedKeys().iterator();
    while (keys.hasNext())
    {
      final String key = keys.next();
      result.append(key);
      result.append(KEY_VALUE_DELIMITER);
      final String value = this.get(key).toString();
      result.append(LEFT_VALUE_DELIMITER).append(value).append(RIGHT_VALUE_DELIMITER);
      if (keys.hasNext())
      {
        result.append(TOKEN_DELIMITER);
      }
    }

    return result.toString();
  }
}
