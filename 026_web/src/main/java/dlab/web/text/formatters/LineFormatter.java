package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transforms plain text to html code for displaying a horizontal separator line.
 */
public class LineFormatter implements ITextFormatter {
    private static final long serialVersionUID = 1L;

    /**
     * Transform plain text to html code for displaying a horizontal separator line.<br>
     * The line is marked by exactly four dashes ('----') that are not adjacent to further dashes; the neighbouring
     * characters are kept.
     * {@inheritDoc}
     */
    @Override
    public CharSequence format(CharSequence text, Locale locale) {
	StringBuffer formattedText = new StringBuffer();
	if (text != null) {
	    // The characters before and after the dashes are only looked at, not replaced, so "a----b"
	    // becomes "a<hr>b"; five or more dashes do not match.
	    Pattern linePattern = Pattern.compile("(?<!-)----(?!-)", Pattern.CASE_INSENSITIVE);
	    Matcher matcher = linePattern.matcher(text);
	    while (matcher.find()) {
		matcher.appendReplacement(formattedText, "<hr>");
	    }
	    matcher.appendTail(formattedText);
	}
	return formattedText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IFormatterExplanation> getExplanations(Locale locale) {
	ResourceBundle bundle = PropertyResource.forClass(LineFormatter.class, locale);
	List<IFormatterExplanation> explanations = new ArrayList<IFormatterExplanation>();
	if (bundle != null) {
	    IFormatterExplanation explanation = new FormatterExplanation("line");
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
