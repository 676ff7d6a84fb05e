package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats any comment block <code>/ * * ... * /</code> or <code>/ * ... * /</code>.
 */
public class CommentFormatter
implements ITextFormatter
{
  private static final long serialVersionUID = 1L;

  /**
   * Formats a comment block.<br>
   * Assigns the style class <code>javadocComment</code> to a JAVADOC
   * or the style class <code>comment</code> to a block comment.
   *
   * @param comment - Comment block.
   * @param styleClass - Style class of the comment lines.
   *
   * @return Formatted comment.
   */
  private String formatComment(final String comment, final String styleClass)
  {
    // Create list from comment lines.
    final StringTokenizer _st = new StringTokenizer(comment, "\n");
    final StringBuffer _comment = new StringBuffer();

    // Surround comment lines.
    while (_st.hasMoreTokens())
    {
      _comment.append("<span class=\"" + styleClass + "\">");
      _comment.append(_st.nextToken());
      _comment.append("</span>");

      // Add a newline after each line: Newline is removed during tokenization.
      if (_st.hasMoreTokens())
      {
        _comment.append("\n");
      }
    }

    return _comment.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CharSequence format(final CharSequence text, final Locale locale)
  {
    final StringBuffer _formattedText = new StringBuffer();

    if (text != null)
    {
      // Extract any amount of comments of type qualifier /** ... */ and /* ... */.
      final Pattern _pattern =
        Pattern.compile("(/\\*\\*[\\P{M}\\p{M}]*?\\*/)|(/\\*\\p{Space}[\\P{M}\\p{M}]*?\\*/)",
                        Pattern.CASE_INSENSITIVE);
      final Matcher _m = _pattern.matcher(text);

      while (_m.find())
      {
        if (_m.group(1) != null)
        {
          // Formatting JAVADOC comment.
          _m.appendReplacement(_formattedText,
                               Matcher.quoteReplacement(formatComment(_m.group(1), "javadocComment")));
        }
        else
        {
          // Formatting block comment.
          _m.appendReplacement(_formattedText,
                               Matcher.quoteReplacement(formatComment(_m.group(), "comment")));
        }
      }

      _m.appendTail(_formattedText);

      return _formattedText;
    }

    return _formattedText;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IFormatterExplanation> getExplanations(final Locale locale)
  {
    final ResourceBundle _bundle = PropertyResource.forClass(CommentFormatter.class, locale);
    final List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

    if (_bundle != null)
    {
      IFormatterExplanation _explanation = new FormatterExplanation("comment");
      _explanation.setTag(_bundle.getString("tag"));
      _explanation.setUsage(_bundle.getString("usage"));
      _explanation.setSample(_bundle.getString("sample"));
      _explanations.add(_explanation);

      _explanation = new FormatterExplanation("comment");
      _explanation.setTag(_bundle.getString("tagJavadoc"));
      _explanation.setUsage(_bundle.getString("usageJavadoc"));
      _explanation.setSample(_bundle.getString("sampleJavadoc"));
      _explanations.add(_explanation);

      return _explanations;
    }

    return null;
  }
}
