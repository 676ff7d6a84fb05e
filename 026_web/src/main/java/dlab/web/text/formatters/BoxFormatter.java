/*
 * Turns escaped box markup in already HTML-escaped text into styled div blocks. format scans for
 * each &lt;box ...&gt;...&lt;/box&gt; pair, reads up to two color attributes, builds the opening
 * div and splices it and the body back into the text. getExplanations supplies three localized
 * usage entries, one for each accepted tag form.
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
 * Formats any text in box blocks like <code>&lt;box backgroundcolor fontcolor&gt;text&lt;/box&gt;</code>
 * to a rectangular area filled by the given <code>backgroundcolor</code> and the text colored by <code>fontcolor</code>.
 */
public class BoxFormatter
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
      // Extract any box references from inner wrap block.
      final Pattern _pattern =
          Pattern.compile("(\\&lt;box\\&gt;|\\&lt;box\\p{Space}+([#A-Za-z0-9]+)\\p{Space}*\\&gt;|\\&lt;box\\p{Space}+([#A-Za-z0-9]+)\\p{Space}+([#A-Za-z0-9]+)\\p{Space}*\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/box\\&gt;)",
                          Pattern.CASE_INSENSITIVE);
      // Three opening forms are accepted: no attribute, one attribute (group 2), or two attributes
      // (groups 3 and 4), with each attribute limited to '#', letters and digits. The lazy body
      // (group 5) stops at the first closing tag, so a nested opening tag stays as literal text
      // inside the outer body.
      final Matcher _m = _pattern.matcher(text);

      while (_m.find())
      {
        // Both stay null for the plain form, which gives an unstyled box.
        String _color = null;
        String _background = null;

        if (_m.group(5) != null)
        {
          // Extract box attributes.
          if (StringUtils.isNotEmpty(_m.group(2)))
          {
            _background = StringUtils.trimWhiteSpace(_m.group(2));
          }
          else
          {
            if (StringUtils.isNotEmpty(_m.group(3)))
            {
              // In the two-attribute form the first value is the background, so a font color is
              // only ever set together with a background.
              _background = StringUtils.trimWhiteSpace(_m.group(3));
            }
          }

          if (StringUtils.isNotEmpty(_m.group(4)))
          {
            _color = StringUtils.trimWhiteSpace(_m.group(4));
          }

          // Create formatted html-block depending on attributes.
          final StringBuilder _format = new StringBuilder();

          // Example: '&lt;box #eee red&gt;Hi&lt;/box&gt;' yields '<div class="box"
          // style="color:red; background:#eee;">Hi</div>'.
          if (StringUtils.isNotEmpty(_color) && StringUtils.isNotEmpty(_background))
          {
            // Color and background color.
            _format.append("<div class=\"box\" style=\"color:" + _color +
                           "; background:" + _background + ";\">");
          }
          else
          {
            if (StringUtils.isNotEmpty(_background))
            {
              // Background color only.
              _format.append("<div class=\"box\" style=\"background:" + _background +
                             ";\">");
            }
            else
            {
              // No color, no background color: Plain box.
              _format.append("<div class=\"box\">");
            }
          }

          // Dollar signs in the body are escaped so appendReplacement does not read them as group
          // references.
          _format.append(StringUtils.regExEscapingDollar(_m.group(5)));
          _format.append("</div>");

          // Replace box block.
          _m.appendReplacement(_formattedText, _format.toString());
        }
      }

      // Copies the text after the last match. Text without boxes comes back unchanged, and null
      // text yields an empty buffer.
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
    final ResourceBundle _bundle = PropertyResource.forClass(BoxFormatter.class, locale);
    final List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

    // Without a bundle for the locale the method returns null rather than an empty list.
    if (_bundle != null)
    {
      IFormatterExplanation _explanation = new FormatterExplanation("box");
      _explanation.setTag(_bundle.getString("tag"));
      _explanation.setUsage(_bundle.getString("usage"));
      _explanation.setSample(_bundle.getString("sample"));
      _explanations.add(_explanation);

      // The second and third entries describe the background-only and color-plus-background forms
      // through suffixed bundle keys.
      _explanation = new FormatterExplanation("box");
      _explanation.setTag(_bundle.getString("tagBackground"));
      _explanation.setUsage(_bundle.getString("usageBackground"));
      _explanation.setSample(_bundle.getString("sampleBackground"));
      _explanations.add(_explanation);

      _explanation = new FormatterExplanation("box");
      _explanation.setTag(_bundle.getString("tagColorBackground"));
      _explanation.setUsage(_bundle.getString("usageColorBackground"));
      _explanation.setSample(_bundle.getString("sampleColorBackground"));
      _explanations.add(_explanation);

      return _explanations;
    }

    return null;
  }
}
