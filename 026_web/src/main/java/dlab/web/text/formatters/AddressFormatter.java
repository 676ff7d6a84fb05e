package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.uid.UID;
import dlab.web.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats any address block like <code>[[address:&lt;address&gt;]]</code>
 * to an embedded Google map.
 */
public class AddressFormatter
implements ITextFormatter
{
  private static final long serialVersionUID = 1L;

  /**
   * {@inheritDoc}
   */
  @Override
  public CharSequence format(final CharSequence text, final Locale locale)
  {
    return formatResource(text, locale);
  }

  /**
   * Extracts any resource references that match the address pattern
   * and formats them to embedded Google Maps.
   *
   * @param text - Text with address blocks.
   * @param locale - Current locale.
   *
   * @return Formatted text.
   */
  private CharSequence formatResource(final CharSequence text, final Locale locale)
  {
    final StringBuffer _formattedText = new StringBuffer();

    if (text != null)
    {
      // Extract any address references from address block.
      final Pattern _pattern = Pattern.compile("(\\[\\[\\s*address:)([\\P{M}\\p{M}]+?)(\\]\\])",
                                               Pattern.CASE_INSENSITIVE);
      final Matcher _m = _pattern.matcher(text);

      // Replace the extracted address with formatted html.
      while (_m.find())
      {
        final String _address = _m.group(2);

        if (_address != null)
        {
          // Each match gets a new UID, so two blocks with the same address still render as
          // distinct maps. The map HTML is dollar-escaped because appendReplacement treats "$" as
          // a group reference.
          _m.appendReplacement(_formattedText,
                               StringUtils.regExEscapingDollar(GoogleMap.createMapHtml(UID.createUid(), _address, locale)));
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
    final ResourceBundle _bundle = PropertyResource.forClass(AddressFormatter.class, locale);
    final List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

    // If the bundle is missing, null is returned rather than an empty list, so callers must handle
    // null.
    if (_bundle != null)
    {
      IFormatterExplanation _explanation = new FormatterExplanation("address");
      _explanation.setTag(_bundle.getString("tag"));
      _explanation.setUsage(_bundle.getString("usage"));
      _explanation.setSample(_bundle.getString("sample"));
      _explanations.add(_explanation);

      return _explanations;
    }

    return null;
  }
}
