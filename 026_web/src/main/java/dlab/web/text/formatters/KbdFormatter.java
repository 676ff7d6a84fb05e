/*
 * Renders keyboard input written as HTML-escaped kbd tags, "&lt;kbd&gt;...&lt;/kbd&gt;", as real
 * kbd elements, so it expects text whose angle brackets are already escaped. The enclosed text is
 * first run through InlineCommentFormatter and then through CommentFormatter before being wrapped.
 * getExplanations returns null when no resource bundle exists for the class.
 */
package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transforms formatted text to html code for displaying computer keyboard input (command line inputs).
 */
public class KbdFormatter implements ITextFormatter {
    private static final long serialVersionUID = 1L;

    /**
     * Transform plain text to html code for displaying computer keyboard input (command line inputs).
     * {@inheritDoc}
     */
    @Override
    public CharSequence format(CharSequence text, Locale locale) {
	StringBuffer formattedText = new StringBuffer();
	if (text != null) {
	    // The lazy match pairs each opening tag with the nearest closing one. Tag names match
	    // case-insensitively, and the content may span lines. Empty content gives an empty kbd
	    // element.
	    Pattern pattern = Pattern.compile("(\\&lt;kbd\\&gt;)([\\P{M}\\p{M}]*?)(\\&lt;/kbd\\&gt;)",
		    Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(text);
	    while (matcher.find()) {
		if (matcher.group(2) != null) {
		    InlineCommentFormatter inlineCommentFormatter = new InlineCommentFormatter();
		    CommentFormatter commentFormatter = new CommentFormatter();
		    // Both formatters get a null locale; quoteReplacement keeps '$' and backslashes in the
		    // result literal.
		    String kbd = commentFormatter.format(
			    inlineCommentFormatter.format(matcher.group(2), null), null).toString();
		    matcher.appendReplacement(formattedText,
			    "<kbd>" + Matcher.quoteReplacement(kbd) + "</kbd>");
		}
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
	ResourceBundle bundle = PropertyResource.forClass(KbdFormatter.class, locale);
	List<IFormatterExplanation> explanations = new ArrayList<IFormatterExplanation>();
	if (bundle != null) {
	    IFormatterExplanation explanation = new FormatterExplanation("kbd");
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
