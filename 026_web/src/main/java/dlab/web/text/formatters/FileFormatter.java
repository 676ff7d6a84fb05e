/*
 * Replaces [[file:...]] tags with download anchors whose href comes from the inherited getUrl. The
 * tag may add a workspace, a content id and a title. Both constructors switch on the inherited
 * download flag, and the second also hands the page to the superclass. getExplanations describes
 * the plain and the titled form of the tag.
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

import org.apache.wicket.Page;

public class FileFormatter extends AbstractFileFormatter {
	
	private static final long serialVersionUID = 1L;

	public FileFormatter() {
		setDownload(true);
	}
	
	public FileFormatter(final Page page) {
		setPage(page);
		setDownload(true);
	}
		
	@Override
	public CharSequence format(final CharSequence text, final Locale locale) {
		return formatResource(text, locale);
	}
	
	//(\[\[\s*file:)([\P{M}\p{M}]+?)((\s*\|\s*)(wsp:)([\P{M}\p{M}]+?))?((\s*\|\s*)(cid:)([\P{M}\p{M}]+?))?((\s*\|\s*)[\P{M}\p{M}]+?)?(\]\])
	private CharSequence formatResource(final CharSequence text, final Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// [\\P{M}\\p{M}] matches any character, line breaks included. Every part is lazy, so a
			// tag ends at the first ]]. The optional wsp: and cid: parts must come in that order,
			// each after a '|'.
			String _regex = "(\\[\\[\\s*file:)([\\P{M}\\p{M}]+?)((\\s*\\|\\s*)(wsp:)([\\P{M}\\p{M}]+?))?" +
							"((\\s*\\|\\s*)(cid:)([\\P{M}\\p{M}]+?))?((\\s*\\|\\s*)[\\P{M}\\p{M}]+?)?(\\]\\])";
			
	      	Pattern _pattern = Pattern.compile(_regex, Pattern.CASE_INSENSITIVE);
	        Matcher _m = _pattern.matcher(text);
			
	        while (_m.find()) {
	        	//[[file:dir/file.zip | wsp:workspace | cid:id | title]]
	        	//_m.group(2) dir/file.zip
	        	//_m.group(6) workspace
	        	//_m.group(10) id
	        	//_m.group(11) " | title"
				String _file = _m.group(2); //Gets file name
				String _title = getTitle(_file, _m.group(11));		
				String _href = getHref(_file, _m.group(6), _m.group(10));
				
				if(_file != null) {
					// The whole anchor goes through regExEscapingDollar, because appendReplacement
					// reads $ in its argument as a group reference.
					_m.appendReplacement(_formattedText, StringUtils.regExEscapingDollar("<a" + _href + " class=\"downloadLink\" ><span class=\"downloadSymbol\">LOAD</span>" + _title + "</a>"));
				}
			}
	        _m.appendTail(_formattedText);
		}
			
		return _formattedText;
	}
	
	@Override 
	public List<IFormatterExplanation> getExplanations(final Locale locale) {
		// Returns two explanations with the sort string "file", or null when no bundle exists for
		// the locale.
		ResourceBundle _bundle = PropertyResource.forClass(FileFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
		if (_bundle != null) {		
			IFormatterExplanation _explanation = new FormatterExplanation("file");
			_explanation.setTag(_bundle.getString("tag"));
			_explanation.setUsage(_bundle.getString("usage"));
			_explanation.setSample(_bundle.getString("sample"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("file");
			_explanation.setTag(_bundle.getString("tagTitle"));
			_explanation.setUsage(_bundle.getString("usageTitle"));
			_explanation.setSample(_bundle.getString("sampleTitle"));
			_explanations.add(_explanation);
			return _explanations;
		}
		return null;
	}
	
	private String getHref(final String file, final String workspace, final String cid) {
		// Produces ' href="<url>" ' with a space on each side, so it can follow "<a" directly.
		StringBuffer _src = new StringBuffer(" href=\"");
		_src.append(getUrl(file, workspace, cid));
		_src.append("\" ");			
		
		return _src.toString();
	}
	
	private String getTitle(final String file, final String title) {
		// When the inherited getTitle yields null for the title part, the file path becomes the
		// link text.
		String _title = super.getTitle(title);
		if (_title != null) {
			return _title;
		}
		else {
			return file;
		}
	}
}
