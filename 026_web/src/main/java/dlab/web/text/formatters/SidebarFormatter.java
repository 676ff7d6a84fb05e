/*
 * Replaces each HTML-escaped side tag pair with a clearing div followed by a sidebar div that
 * holds the enclosed text, leaving all other text as it is. getExplanations supplies the help
 * entry from a resource bundle.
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
 * Formats side text into sidebar blocks.
 */
public class SidebarFormatter implements ITextFormatter {

    private static final long serialVersionUID = 1L;

    /**
     * Format side text in rich text view.
     *
     * @param text source text
     * @return the formatted text
     */
    @Override
    public CharSequence format(CharSequence text, Locale locale) {
        // Null input gives an empty buffer rather than null.
        StringBuffer _formattedText = new StringBuffer();
        if (text != null) {
            // Display side text.
            Pattern _pattern = Pattern.compile("(\\&lt;side\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/side\\&gt;)", Pattern.CASE_INSENSITIVE);
            // The lazy, case-insensitive match pairs each opening tag with the first closing tag
            // after it. For nested tags, the inner opening tag therefore ends up inside the
            // content and the outer closing tag is left escaped.
            Matcher _m = _pattern.matcher(text);
            while (_m.find()) {
                if (_m.group(2) != null) {
                    // The content is escaped for '$' because appendReplacement would read it as a
                    // group reference.
                    _m.appendReplacement(_formattedText, "<div class=\"clear\"></div><div class=\"sidebar\">" + StringUtils.regExEscapingDollar(_m.group(2)) + "</div>");
                }
            }
            _m.appendTail(_formattedText);
        }
        return _formattedText;
    }

    /**
     * Gets formatter explanation (translated)
     *
     * @param locale the locale to use
     * @return the explanation
     */
    @Override
    public List<IFormatterExplanation> getExplanations(Locale locale) {
        ResourceBundle _bundle = PropertyResource.forClass(SidebarFormatter.class, locale);
        List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
        // Without a bundle the result is null, not an empty list.
        if (_bundle != null) {
            IFormatterExplanation _explanation = new FormatterExplanation("side");
            _explanation.setTag(_bundle.getString("tag"));
            _explanation.setUsage(_bundle.getString("usage"));
            _explanation.setSample(_bundle.getString("sample"));
            _explanations.add(_explanation);

            return _explanations;
        }

        return null;
    }

}
