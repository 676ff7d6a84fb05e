package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.uid.UID;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to reference useful textual information within the text, usually the
 * referred information is supplied below the text information.
 */
public class ReferenceFormatter implements ITextFormatter {

    private static final long serialVersionUID = 1L;
    /**
     * Filled by format and read while the list is built, so one instance can format only one text
     * at a time.
     */
    private List<String> referenceList = new ArrayList<String>();
    /**
     * Prefix for anchor names, created on first use and kept for the life of the instance.
     */
    private String uuid;

    /**
     * Create and format list of reference information
     *
     * @param formattedText the text to append the list to
     */
    private void formatReferenceList(StringBuffer formattedText, Locale locale) {
        int _size = referenceList.size();
        if (_size > 0) {
            // The list goes after the whole text, and only when at least one reference was found.
            formattedText.append("\n<ul name=\"referenceList\" class=\"referenceList\">");
            formattedText.append(getReferenceListTitle(locale));
            for (int _referenceNumber = 0; _referenceNumber < _size; _referenceNumber++) {
                formattedText.append("<li>");
                formattedText.append(getReference(_referenceNumber));
                formattedText.append("</li>");
            }
            formattedText.append("</ul>");
        }
    }

    /**
     * Format text with reference information.
     *
     * In the text a number is displayed as the reference, while the number is
     * displayed in a list associated with the reference text information.
     *
     * @param text source text
     * @return the formatted text
     */
    @Override
    public CharSequence format(CharSequence text, Locale locale) {
        StringBuffer _formattedText = new StringBuffer();
        if (text != null) {
            // Display ref text.
            Pattern _pattern = Pattern.compile("(\\&lt;ref\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/ref\\&gt;)", Pattern.CASE_INSENSITIVE);
            Matcher _m = _pattern.matcher(text);
            int _referenceNumber = 0;
            // Cleared so numbering starts again at 1 on every call.
            referenceList.clear();
            while (_m.find()) {
                if (_m.group(2) != null) {
                    // Numbers are shown 1-based. The third reference (index 2) shows "[3]", is
                    // named "<uuid>_r_usage_3" and links to "<uuid>_r_id_3".
                    _m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar(getReferenceUsage(_referenceNumber)));
                    // Stored as written. Whitespace is trimmed only when the list is built.
                    referenceList.add(_m.group(2));
                    _referenceNumber++;
                }
            }
            _m.appendTail(_formattedText);
            formatReferenceList(_formattedText, locale);
        }
        return _formattedText;
    }

    /**
     * Gets formatter explanation (translated)
     *
     * @param locale the locale to use for formatting text, if null should use
     * system's default locale
     * @return the explanation
     */
    @Override
    public List<IFormatterExplanation> getExplanations(Locale locale) {
        ResourceBundle _bundle = PropertyResource.forClass(ReferenceFormatter.class, locale);
        List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
        if (_bundle != null) {
            IFormatterExplanation _explanation = new FormatterExplanation("ref");
            _explanation.setTag(_bundle.getString("tag"));
            _explanation.setUsage(_bundle.getString("usage"));
            _explanation.setSample(_bundle.getString("sample"));
            _explanations.add(_explanation);

            return _explanations;
        }

        return null;
    }

    /**
     * Get the HTML for the individual reference information.
     *
     * @param referenceNumber zero based reference number
     * @return the references
     */
    private String getReference(int referenceNumber) {
        // Mirrors getReferenceUsage: each list entry is named "_r_id_n" and links back to
        // "_r_usage_n".
        return "<div class=\"referenceListUsage\">" + "<a name=\"" + getUuid() + "_r_id_" + (referenceNumber + 1) + "\" " 
        		+ "href=\"#" + getUuid() + "_r_usage_" + (referenceNumber + 1) + "\">[" + (referenceNumber + 1) + "]</a>" + "</div>" + "<div class=\"reference\">"
                + StringUtils.leftTrim(StringUtils.rightTrim(referenceList.get(referenceNumber))) + "</div>";
    }

    /**
     * Get HTML for the reference list title (retrieved from translation
     * resource)
     *
     * @return the reference list title
     */
    private String getReferenceListTitle(Locale locale) {
        ResourceBundle _bundle = PropertyResource.forClass(ReferenceFormatter.class, locale);
        if (_bundle != null) {
            return "<h1>" + _bundle.getString("title") + "</h1>";
        }
        return null;
    }

    /**
     * Create the reference number at the point in the text.
     *
     * @param referenceNumber zero based reference number
     * @return the refs
     */
    private String getReferenceUsage(int referenceNumber) {
        return "<span class=\"referenceUsage\">"
        		+ "<a name=\"" + getUuid() + "_r_usage_" + (referenceNumber + 1) + "\" " 
        		+ "href=\"#" + getUuid() + "_r_id_" + (referenceNumber + 1) + "\">[" + (referenceNumber + 1) + "]</a>"
                + "</span>";
    }

    /**
     * Get or create a unique identifier to use with this instance
     *
     * @return the identifier
     */
    private String getUuid() {
        if (uuid == null) {
            uuid = UID.createUid();
        }
        return uuid;
    }

}
