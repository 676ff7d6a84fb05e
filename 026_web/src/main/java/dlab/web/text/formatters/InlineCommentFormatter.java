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
 * Transforms plain text to html code for displaying inline comments.
 */
public class InlineCommentFormatter implements ITextFormatter {
    private static final long serialVersionUID = 1L;

    /**
     * Transform plain text to html code for displaying inline comments.<br>
     * A comment starts with '//' at the beginning of the text or after a whitespace and runs to the end of the line.
     * {@inheritDoc}
     */
    @Override
    public CharSequence format(CharSequence text, Locale locale) {
	StringBuffer formattedText = new StringBuffer();
	if (text != null) {
	    Pattern linePattern = Pattern.compile("(\\p{Space}|^)(//.*)", Pattern.CASE_INSENSITIVE);
	    Matcher matcher = linePattern.matcher(text);
	    while (matcher.find()) {
		// The comment text is escaped for '$' because appendReplacement treats '$' as a group
		// reference; an unescaped "$1" in user text would be replaced or throw.
		matcher.appendReplacement(formattedText, matcher.group(1) + "<span class=\"inlineComment\">"
			+ StringUtils.regExEscapingDollar(matcher.group(2)) + "</span>");
	    }
	    matcher.appendTail(formattedText);
	}
	// Null text yields an empty buffer, not null.
	return formattedText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IFormatterExplanation> getExplanations(Locale locale) {
	ResourceBundle bundle = PropertyResource.forClass(InlineCommentFormatter.class, locale);
	List<IFormatterExplanation> explanations = new ArrayList<IFormatterExplanation>();
	if (bundle != null) {
	    IFormatterExplanation explanation = new FormatterExplanation("comment");
	    explanation.setTag(bundle.getString("tag"));
	    explanation.setUsage(bundle.getString("usage"));
	    explanation.setSample(bundle.getString("sample"));
	    explanations.add(explanation);
	    return explanations;
	} else {
	    return null;
	}
    }
}
