package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats any text in a block <code>&lt;codebox&gt;&lt;/codebox&gt;</code>
 * or <code>&lt;codebox startindex&gt;&lt;/codebox&gt;</code>
 * to the style of java source blocks.
 */
public class CodeBoxFormatter
implements ITextFormatter
{
  private static final long serialVersionUID = 1L;

  /**
   * Formats source code.
   *
   * @param code - Code to format.
   * @param useNumberedList - <code>true</code> to print line numbers, <code>false</code> otherwise.
   * @param firstLine - Line number to start with.
   *
   * @return Formatted code.
   */
  private String formatCodeBox(final String code, final boolean useNumberedList, final int firstLine)
  {
    // Format inline comments and block comments.
    final InlineCommentFormatter _inlineCommentFormatter = new InlineCommentFormatter();
    final CommentFormatter _commentFormatter = new CommentFormatter();
    // Inline comments are formatted before block comments; the order is kept as is.
    final String _commentedCode = _commentFormatter.format(_inlineCommentFormatter.format(code, null), null)
                                                   .toString();

    // Create list from text lines.
    final StringTokenizer _st = new StringTokenizer(_commentedCode, "\n");
    final StringBuffer _code = new StringBuffer();
    boolean _useOdd = true;

    // Surround code lines and put numbers to a list-element of line numbers.
    _code.append("<div class=\"codeboxWrapper\">");

    if (_st.hasMoreTokens())
    {
      if (useNumberedList)
      {
        // The count is taken before any token is consumed, so numbers and code rows match one to
        // one. Example: firstLine 5 with 3 lines gives 5, 6, 7.
        int _tokenCount = _st.countTokens();

        _code.append("<ul class=\"codeBoxNumbers\">");

        for (int _lineNumber = firstLine; _lineNumber < firstLine + _tokenCount; _lineNumber++)
        {
          _code.append("<li>");
          _code.append("<pre>");
          _code.append(_lineNumber);
          _code.append("</pre>");
          _code.append("</li>");
        }

        _code.append("</ul>");
      }

      _code.append("<ul class=\"codeBox\">");

      // Surround code lines and fill list-element of code box.
      while (_st.hasMoreTokens())
      {
        _code.append("<li class=\"" + (_useOdd ? "odd" : "even") + "\">");
        _code.append("<pre>");
        // Backslashes become "&#92;" so they survive appendReplacement; the trailing non-breaking
        // space keeps a row from being empty.
        _code.append(_st.nextToken().replaceAll("\\\\", "&#92;") + "&nbsp;");
        _code.append("</pre>");
        _code.append("</li>");
        _useOdd = !_useOdd;
      }

      _code.append("</ul>");
    }

    // Close code box.
    _code.append("</div>");

    // The whole result is dollar-escaped because the caller passes it straight to
    // appendReplacement.
    return StringUtils.regExEscapingDollar(_code.toString());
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
      // Extract any codebox blocks.
      final Pattern _pattern =
        Pattern.compile("(\\&lt;codebox\\&gt;|\\&lt;codebox\\p{Space}+(\\d+)\\p{Space}*\\&gt;|\\&lt;codebox\\p{Space}+(noline)\\p{Space}*\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/codebox\\&gt;)",
                        Pattern.CASE_INSENSITIVE);
      final Matcher _m = _pattern.matcher(text);

      while (_m.find())
      {
        // This first check does not stop the later ones; with both groups null, neither of the
        // following branches runs, so each match is replaced only once.
        if (_m.group(2) == null && (_m.group(3) == null))
        {
          // Formatting code box with default line numbering starting with 1.
          _m.appendReplacement(_formattedText, formatCodeBox(_m.group(4), true, 1));
        }

        if (_m.group(2) != null)
        {
          // Formatting code box with line numbering starting with 'startindex'.
          _m.appendReplacement(_formattedText, formatCodeBox(_m.group(4), true, Integer.valueOf(_m.group(2))));
        }
        else
        {
          if (_m.group(3) != null)
          {
            // Formatting code box without line numbering.
            _m.appendReplacement(_formattedText, formatCodeBox(_m.group(4), false, 1));
          }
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
    final ResourceBundle _bundle = PropertyResource.forClass(CodeBoxFormatter.class, locale);
    final List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

    if (_bundle != null)
    {
      IFormatterExplanation _explanation = new FormatterExplanation("codebox");
      _explanation.setTag(_bundle.getString("tag"));
      _explanation.setUsage(_bundle.getString("usage"));
      _explanation.setSample(_bundle.getString("sample"));
      _explanations.add(_explanation);

      _explanation = new FormatterExplanation("codebox");
      _explanation.setTag(_bundle.getString("tagLine"));
      _explanation.setUsage(_bundle.getString("usageLine"));
      _explanation.setSample(_bundle.getString("sampleLine"));
      _explanations.add(_explanation);

      _explanation = new FormatterExplanation("codebox");
      _explanation.setTag(_bundle.getString("tagNoLine"));
      _explanation.setUsage(_bundle.getString("usageNoLine"));
      _explanation.setSample(_bundle.getString("sampleNoLine"));

      _explanations.add(_explanation);
      return _explanations;
    }

    return null;
  }
}
