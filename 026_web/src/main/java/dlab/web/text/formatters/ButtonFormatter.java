package dlab.web.text.formatters;

import dlab.util.text.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats any text in a block <code>&lt;button&gt;&lt;/button&gt;</code>
 * to a button of a launcher panel.<br>
 * <br>
 * Space characters inside a button block are kept as part of the
 * rendered button text.
 */
public class ButtonFormatter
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
      // Extract any button blocks.
      final Pattern _pattern =
        Pattern.compile("(\\&lt;button\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/button\\&gt;)",
                        Pattern.CASE_INSENSITIVE);
      final Matcher _m = _pattern.matcher(text);

      while (_m.find())
      {
        if (_m.group(2) != null)
        {
          // Replace button block: Interpret button as a HTML div Tag.
          _m.appendReplacement(_formattedText,
                               "<div class=\"actionLinkMock\">" +
                               StringUtils.regExEscapingDollar(_m.group(2)) +
                               "</div>");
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
    return null;
  }
}
