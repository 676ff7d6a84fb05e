package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats MKS numbers as links for a customisable MKS URL.
 */
public class MksFormatter implements ITextFormatter {

    private static final long serialVersionUID = 1L;
    private MksConfig mksConfig;

    /**
     * Creates an instance of MksFormatter using the given MKS configuration
     */
    public MksFormatter(MksConfig mksConfig) {
        this.mksConfig = mksConfig;
    }

    /**
     * Format MKS string, converting mks integers to links.
     *
     * @param text  source text 
     * @param locale the locale to use for formatting text, if null should use
     * system's default locale
     * @return the formatted string
     */
    @Override
    public CharSequence format(CharSequence text, Locale locale) {
        // With links disabled or no configuration, the input is returned untouched, null included.
        if (mksConfig != null && mksConfig.isUseMksUrls()) {
            StringBuffer _formattedText = new StringBuffer();
            if (text != null) {
                Pattern _linePattern = Pattern.compile("\\bMKS:? *([0-9]+)", Pattern.CASE_INSENSITIVE);
                // Matches "MKS" at a word boundary, with an optional colon and spaces before the
                // digits, in any case. For example, "mks: 123" yields id "123", and the link text
                // becomes "MKS123".
                Matcher _m = _linePattern.matcher(text);
                while (_m.find()) {
                    _m.appendReplacement(_formattedText,
                            "<a href=\"" + mksConfig.makeUrl(_m.group(1)) + "\" target=\"_blank\" class=\"formattedTextLink\">" + "<span class=\"mksSymbol\">MKS</span>" + _m.group(1) + "</a>");
                }
                _m.appendTail(_formattedText);
            }
            // Null text with links enabled gives an empty buffer.
            return _formattedText;
        } else {
            return text;
        }
    }

    /**
     * Gets formatter explanation
     *
     * @param locale the locale to use for formatting text, if null should use
     * system's default locale
     * @return the explanation
     */
    @Override
    public List<IFormatterExplanation> getExplanations(Locale locale) {
        ResourceBundle _bundle = PropertyResource.forClass(MksFormatter.class, locale);
        List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
        // Explanations are offered only while links are enabled. Otherwise the result is null.
        if (mksConfig != null && mksConfig.isUseMksUrls() && _bundle != null) {
            IFormatterExplanation _explanation = new FormatterExplanation("mks");
            _explanation.setTag(_bundle.getString("tag"));
            _explanation.setUsage(_bundle.getString("usage"));
            _explanation.setSample(_bundle.getString("sample"));
            _explanations.add(_explanation);

            return _explanations;
        }

        return null;
    }

}
