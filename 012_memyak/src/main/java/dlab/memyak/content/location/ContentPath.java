/*
 * Holds a raw content path and its normalized form, taken from a string or from the "path" page
 * parameter. Each setter re-normalizes: it replaces calendar placeholders, then collapses the
 * slashes and blanks into a single path with a leading slash. Setting the locale re-runs
 * normalization on the raw path. For this reason, the locale constructors set the locale first and
 * the path second.
 */
package dlab.memyak.content.location;

import dlab.api.content.location.IContentPath;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.wicket.request.mapper.parameter.PageParameters;

public class ContentPath implements IContentPath
{
  private static final long serialVersionUID = 1L;
  /**
   * The raw input is kept so that a later locale change can re-normalize it; getContentPath() and
   * toString() expose only the trimmed form.
   */
  private String contentPath;
  private String trimmedContentPath;
  private Locale locale;

  public ContentPath(PageParameters parameters)
  {
    setContentPath(parameters);
  }
  public ContentPath(PageParameters parameters, Locale locale)
  {
    setLocale(locale);
    setContentPath(parameters);
  }
  public ContentPath(String contentPath)
  {
    setContentPath(contentPath);
  }
  public ContentPath(String contentPath, Locale locale)
  {
    setLocale(locale);
    setContentPath(contentPath);
  }

  public String getContentPath()
  {
    return trimmedContentPath;
  }
  public Locale getLocale()
  {
    return locale;
  }
  public void setContentPath(PageParameters parameters)
  {
    contentPath = null;

    if (parameters != null)
      contentPath = parameters.get("path").toString();

    trimmedContentPath = normalizeContentPath(contentPath, this.locale);
  }
  public void setContentPath(String contentPath)
  {
    this.contentPath = contentPath;
    trimmedContentPath = normalizeContentPath(contentPath, this.locale);
  }
  public void setLocale(Locale locale)
  {
    this.locale = locale;
    // Re-derives the trimmed path, because placeholder replacement receives the locale.
    setContentPath(this.contentPath);
  }
  public String toString()
  {
    return trimmedContentPath;
  }

  /**
   * Each slash-separated segment is trimmed and empty segments are dropped. For example, " a// b
   * /c/ " becomes "/a/b/c", and input with no non-empty segment, such as "///", becomes "/".
   */
  static public String normalizeContentPath(String contentPath, Locale locale)
  {
    // Placeholders are filled from a calendar for the current moment in the session's time zone
    // and locale, with the given locale passed as well. Every call therefore needs a current
    // DatenlaborSession.
    final String _path = StringUtils.replaceCalendarPlaceholders
      (contentPath, Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale()), locale);
    final String _trimmedPath = StringUtils.trimWhiteSpace(_path);

    if (StringUtils.isNotEmpty(_trimmedPath))
    {
      final StringTokenizer _st = new StringTokenizer(_trimmedPath, "/");
      final StringBuilder _newPath = new StringBuilder("/");

      while (_st.hasMoreTokens())
      {
        final String _token = StringUtils.trimWhiteSpace(_st.nextToken());

        if (StringUtils.isNotEmpty(_token))
        {
          _newPath.append(_token);

          if (_st.hasMoreTokens())
            _newPath.append('/');
        }
      }

      return _newPath.toString();
    }
    else
    {
      return "/";
    }
  }
}
