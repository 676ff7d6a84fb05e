/*
 * Converts escaped &lt;code&gt;...&lt;/code&gt; spans into real code elements. Each span's body is
 * passed first through the inline-comment formatter and then through the block-comment formatter,
 * so comments get their own markup. getExplanations offers one localized usage entry.
 */
package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats any text in a block <code>&lt;code&gt;&lt;/code&gt;</code>
 * to the style of code lines using markup for code lines and comments.
 */
public class CodeLineFormatter
implements ITextFormatter
{
  private static final long serialVersionUID = 1L;

  /**
   * {@inheritDoc}
   */
  @Override
  public CharSequence format(final CharSequence text, final Locale locale)
  {
    final StringBuffer _formattedText = new StringBuffer();

    if (text != null)
    {
      // Extract any code blocks.
      final Pattern _pattern =
        Pattern.compile("(\\&lt;code\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/code\\&gt;)",
                        Pattern.CASE_INSENSITIVE);
      // The lazy body stops at the first closing tag and may span lines. An empty body still
      // matches and produces empty code tags.
      final Matcher _m = _pattern.matcher(text);

      while (_m.find())
      {
        if (_m.group(2) != null)
        {
          // Formatting code.
          final InlineCommentFormatter _inlineCommentFormatter = new InlineCommentFormatter();
          final CommentFormatter _commentFormatter = new CommentFormatter();
          // Inline comments are formatted before block comments, and the block-comment result is
          // what gets inserted. Backslashes then become '&#92;' and dollar signs are escaped, so
          // appendReplacement copies neither as a replacement escape or group reference.
          final String _code = _commentFormatter.format(_inlineCommentFormatter.format(_m.group(2), null), null).toString();

          // Replace code block.
          _m.appendReplacement(_formattedText,
                               "<code>" +
                               StringUtils.regExEscapingDollar(_code.replaceAll("\\\\", "&#92;")) +
                               "</code>");
        }
      }

      // Appends the text after the last span. Null input returns an empty buffer.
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
    final ResourceBundle _bundle = PropertyResource.forClass(CodeLineFormatter.class, locale);
    final List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

    // Returns null, not an empty list, when no bundle exists for the locale.
    if (_bundle != null)
    {
      IFormatterExplanation _explanation = new FormatterExplanation("codeline");
      _explanation.setTag(_bundle.getString("tag"));
      _explanation.setUsage(_bundle.getString("usage"));
      _explanation.setSample(_bundle.getString("sample"));
      _explanations.add(_explanation);

      return _explanations;
    }

    return null;
  }
}
