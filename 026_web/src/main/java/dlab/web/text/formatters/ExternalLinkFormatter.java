/*
 * Turns link markup and bare URLs or mail addresses into HTML anchors. format first runs
 * formatUrl, which handles http, https, mailto and www targets, either bare or in [[url title]]
 * form, and then passes its output to formatDirectMail for mail addresses. A URL under the
 * application root counts as internal. Internal URLs get a responsepage parameter taken from the
 * given page, and their titles are shortened and passed through InternalLinkFormatter. If the
 * access check fails, an internal link becomes a plain span. External links get target=_blank.
 */
package dlab.web.text.formatters;

import dlab.api.web.page.IResponsivePage;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.Page;

/**
 * Formatiert URLs und Mailadressen als HTML-Links.
 * 
 * Tag:	&#91;&#91;&lt;url&gt; &lt;title&gt;&#93;&#93;
 */
public class ExternalLinkFormatter implements ITextFormatter
{
	private static final long serialVersionUID = 1L;
	/**
	 * Absolute context URL read once per instance. isInternalUrl, getTitle and
	 * loadLinkDestinationMetaInfo all compare against it with removeProtocol applied.
	 */
	private final String applicationRoot = DatenlaborApplication.get().getAbsoluteContextUrl();
	/**
	 * page and editMode are only read by adoptGivenUrl, to choose the responsepage id. page is
	 * also handed to InternalLinkFormatter.formatMeta.
	 */
	private Page page;
	private boolean editMode;

	/**
	 * Path segments after the application root that getTitle strips. Only doc/ leads
	 * loadLinkDestinationMetaInfo on to a workspace and an id.
	 */
	public static final String DOC_MOUNT = "doc";
	public static final String SPACE_MOUNT = "space";
	public static final String SPACES_MOUNT = "spaces";
	
	public ExternalLinkFormatter(final Page page, final boolean editMode)
	{
		this.page = page;
		this.editMode = editMode;
	}

	@Override 
	public CharSequence format(final CharSequence text, final Locale locale) {
		// Order matters: the [[mailto:... title]] form is already an anchor before the mail pass
		// runs. The mail pass then only links addresses bounded by whitespace, angle brackets or
		// the text edges.
		return formatDirectMail(formatUrl(text, locale), locale);
	}

	/**
	 * Wandelt &#91;&#91;&lt;mail&gt; &lt;title&gt;&#93;&#93; und freistehende Mailadressen in mailto-Links um.
	 */
	private CharSequence formatDirectMail(final CharSequence text, final Locale locale) {
		// Null input yields an empty buffer, not null.
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Group 2 is the address and group 3 the title of the bracket form. Group 4 is the
			// whole free-standing match including its delimiters, and group 6 is the bare address.
			// CASE_INSENSITIVE lets the A-Z classes accept lower case. \G lets a match start
			// exactly where the previous one ended.
			String _patternString = "(\\[\\[\\p{Space}*?([A-Z0-9._%+-]+?@[A-Z0-9.-]+?)" +
									"\\p{Space}+([\\P{M}\\p{M}]*?)\\]\\])|" +
									"((<|&lt;|\\s|^|\\G)([A-Z0-9._%+-]+?@[A-Z0-9.-]+?)(\\s|$|" +
									"&gt;|>))";
			Pattern _externalLinkPattern = Pattern.compile(_patternString, Pattern.CASE_INSENSITIVE);
			Matcher _m = _externalLinkPattern.matcher(text);
	        while (_m.find()) {
	        	//[[<mail> <title>]]
	        	if (_m.group(2) != null && _m.group(3) != null) {
		        	// The title is either the text after a '|' or an internal URL shortened by
		        	// getTitle. quoteReplacement keeps any $ and backslashes in it literal for
		        	// appendReplacement.
		        	String _replacement = "<a class=\"formattedTextLink\" href=\"mailto:" +
		        										StringUtils.regExEscapingDollar(_m.group(2)) +
		        								"\">" + Matcher.quoteReplacement(getTitle(_m.group(3))) +
		        						"</a>";
		        	_m.appendReplacement(_formattedText, _replacement);
	        	}
	        	//freistehende Mailadresse, umgebende Zeichen bleiben erhalten
	        	if (_m.group(4) != null) {
		        	String _replacement = getMailWhitespace(_m.group(4), true) + "<a class=\"formattedTextLink\" href=\"mailto:" +
										StringUtils.regExEscapingDollar(_m.group(6)) +
								"\">" + StringUtils.regExEscapingDollar(_m.group(6)) +
						"</a>" + getMailWhitespace(_m.group(4), false);
		        	_m.appendReplacement(_formattedText, _replacement);
	        	}
	        }
	        // Copies the text after the last match, or the whole input when nothing matched.
	        _m.appendTail(_formattedText);
		}
		return _formattedText;
	}

	private CharSequence formatUrl(final CharSequence text, final Locale locale) {
		StringBuffer _formattedText = new StringBuffer();
		if (text != null) {
			// Groups 1, 3 and 5 catch URLs right after a colon or inside quotes. They are matched
			// but never replaced, so such URLs stay as they are and are not linked as bare URLs.
			// In the [[url title]] form, group 8 is the target and group 10 the title. For a bare
			// URL, groups 12, 13 and 15 are the leading delimiter, the URL and the trailing
			// delimiter.
			String _patternString = 
					"(:(http://|https://|mailto:|www\\.)[^\\s]+?)|" +
					//Link kann auch in Anführungszeichen eingeschlossen werden
					"(\\&quot;(http://|https://|mailto:|www\\.)[^\\s]+?\\&quot;)|" +
					"(\"(http://|https://|mailto:)[^\\s]+?\")|" +
					"(\\[\\[\\s*?((http://|https://|mailto:|www\\.)[^\\s^\\]]+?)\\s+?([\\P{M}\\p{M}]*?)\\]\\])|" +
					//http://heise.de oder http://www.heise.de oder www.heise.de am Anfang / Ende / in der Mitte eines Strings
					"((\\s|^|\\G)((http://|https://|mailto:|www\\.)[^\\s]+?)(\\s|$))";
			Pattern _externalLinkPattern = Pattern.compile(_patternString, Pattern.CASE_INSENSITIVE);
			Matcher _m = _externalLinkPattern.matcher(text);
			
	        while (_m.find()) {
	        	// Bracket form: metadata is requested for every target, and
	        	// loadLinkDestinationMetaInfo returns null for external ones. An
	        	// IllegalAccessException marks the target as not accessible.
	        	if (_m.group(8) != null) {//[[http://www.google.de title]]
		        	String _url = insertHttpProtocol(StringUtils.regExEscapingDollar(_m.group(8)));
		        	boolean _access = true;
		        	LinkDestinationMetaInfo meta = null;
		        	
		        	try {
		        		meta = loadLinkDestinationMetaInfo(_url);
		        	}
		        	catch (IllegalAccessException _e) {
		        		_access = false;
		        	}
		        	
		        	// Without an explicit title, the link text is the URL itself, shortened by
		        	// getTitle and stripped of its protocol.
		        	String _title = StringUtils.isEmpty(_m.group(10))? 
		        										StringUtils.removeProtocol(getTitle(_url, meta)) : 
		        									Matcher.quoteReplacement(getTitle(_m.group(10), meta));
		        	if(isInternalUrl(_url)) {
		        		if (_access) {
			        		_m.appendReplacement(
		        				_formattedText, "<a  class=\"formattedTextLink\" href=\"" +
		        						quoteAttribute(_url) +
			        					"\">" + 
			        					_title +
			        					"</a>"
			        		);
		        		}
		        		else {
		        			// An internal target that cannot be accessed is shown as a span
		        			// without href.
		        			_m.appendReplacement(
		    	        				_formattedText, "<span  class=\"noAccessLink\">" +
		    	        						_title +
		    		        					"</span>"
		    		        		);
		        		}

		        	}
		        	else {
		        		// External targets are opened in a new window or tab via target=_blank.
		        		_m.appendReplacement(
	        				_formattedText, "<a target=\"_blank\" class=\"formattedTextLink\" href=\"" +
	        										quoteAttribute(_url) +
		        								"\">" + 
												_title + 
											"</a>"
							);
		        	}
	        	}
	        	else if (_m.group(13) != null) {//http://www.google.de
		        	// Bare URL: metadata is only requested for internal URLs. The delimiters in
		        	// groups 12 and 15 were consumed by the match and are written back around the
		        	// anchor.
		        	String _url = insertHttpProtocol(StringUtils.regExEscapingDollar(_m.group(13)));
		        	boolean _access = true;
		        	LinkDestinationMetaInfo meta = null;
		        	
		        	if(isInternalUrl(_url)) {
		        		try {
		        			meta = loadLinkDestinationMetaInfo(_url);
		        		}
		        		catch (IllegalAccessException _e) {
		        			_access = false;
		        		}
		        		if (_access) {
			    			_m.appendReplacement(_formattedText, (_m.group(12) != null ? _m.group(12) : "") + 
			    					"<a class=\"formattedTextLink\" href=\"" + quoteAttribute(_url) +
			    					"\">" +
			    					StringUtils.removeProtocol(getTitle(_url, meta)) + "</a>" +
			    					(_m.group(15) != null ? _m.group(15) : " ")
			    			);
		        		}
		        		else {
		        			_m.appendReplacement(_formattedText, (_m.group(12) != null ? _m.group(12) : "") + 
			    					"<span class=\"noAccessLink\">" +
			    					StringUtils.removeProtocol(getTitle(_url)) + "</span>" +
			    					(_m.group(15) != null ? _m.group(15) : " ")
			    			);
		        		}
		        	}
		        	else {
		   				_m.appendReplacement(_formattedText, (_m.group(12) != null ? _m.group(12) : "") + 
						  		"<a target=\"_blank\" class=\"formattedTextLink\" href=\"" + quoteAttribute(_url) +"\">" +
						    	StringUtils.removeProtocol(getTitle(_url)) + "</a>" +
						    	(_m.group(15) != null ? _m.group(15) : " "));
		        	}
	        	}
	        }
	        _m.appendTail(_formattedText);
		}
		return _formattedText;
	}
	
	@Override 
	public List<IFormatterExplanation> getExplanations(final Locale locale) {
		// Returns four explanations that share the sort string "url": plain and titled forms for
		// http and for mailto. Returns null instead of a list when no bundle exists for the
		// locale.
		ResourceBundle _bundle = PropertyResource.forClass(ExternalLinkFormatter.class, locale);
		List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();

		if (_bundle != null) {
			IFormatterExplanation _explanation = new FormatterExplanation("url");
			_explanation.setTag(_bundle.getString("tagHttp"));
			_explanation.setUsage(_bundle.getString("usageHttp"));
			_explanation.setSample(_bundle.getString("sampleHttp"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("url");
			_explanation.setTag(_bundle.getString("tagMailto"));
			_explanation.setUsage(_bundle.getString("usageMailto"));
			_explanation.setSample( _bundle.getString("sampleMailto"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("url");
			_explanation.setTag(_bundle.getString("tagHttpTitle"));
			_explanation.setUsage(_bundle.getString("usageHttpTitle"));
			_explanation.setSample( _bundle.getString("sampleHttpTitle"));
			_explanations.add(_explanation);
			_explanation = new FormatterExplanation("url");
			_explanation.setTag(_bundle.getString("tagMailtoTitle"));
			_explanation.setUsage(_bundle.getString("usageMailtoTitle"));
			_explanation.setSample( _bundle.getString("sampleMailtoTitle"));
			_explanations.add(_explanation);
			return _explanations;
		}
		return null;
	}
	
	private LinkDestinationMetaInfo loadLinkDestinationMetaInfo(String url) throws IllegalAccessException {
		if (url != null && isInternalUrl(url)) {
			url = StringUtils.removeProtocol(url);
			url = url.substring(StringUtils.removeProtocol(applicationRoot).length());
			
			if (StringUtils.isEmpty(url)) {
				return null;
			}
			
			int _idx = 0;
			if (url.indexOf(DOC_MOUNT + "/") == 0) {
				//entfernt doc
				url = url.substring(DOC_MOUNT.length() + 1);
				String location = url;
				//entfernt pfad/
				_idx = url.indexOf('/');
				url = url.substring(_idx + 1);
				_idx = location.indexOf('/');
				// Needs a non-empty workspace before the first slash. The id is then cut at its
				// first '?' and at its first '/'.
				if (_idx > 0 && location.length() > _idx) {
					String _workspace = location.substring(0, _idx);
					String _id = location.substring(_idx + 1);
					_idx = _id.indexOf('?');
					if (_idx > 0) {
						_id = _id.substring(0, _idx);
					}
					
					_idx = _id.indexOf('/');
					if (_idx > 0) {
						_id = _id.substring(0, _idx);
					}
					
					return InternalLinkFormatter.loadLinkDestinationMetaInfo(_workspace, _id);
				}
			}
		}
		return null;
	}

	/**
	 * Replaces double quotes so a URL containing them cannot end the href attribute early.
	 */
	private static String quoteAttribute(final String value) {
		return value == null ? null : value.replace("\"", "&quot;");
	}

	private String getTitle(final String title) {
		return getTitle(title, null);
	}
	
	
	/**
	 * Builds the visible text of a link. The text after the first '|' wins, unless that '|' is the
	 * last character. An internal URL is reduced to its path after the root; the bare root returns
	 * applicationRoot, and the result goes through InternalLinkFormatter.formatMeta with the
	 * metadata. Any other text is returned as it is.
	 */
	private String getTitle(final String title, final LinkDestinationMetaInfo meta) {
		String _title = title;
		
		if (_title != null) {
			int _i = _title.indexOf('|');
			if (_i >= 0 && _i < _title.length() - 1) {
				_title = _title.substring(_i + 1);
			}

			if(isInternalUrl(_title)) {
				_title = StringUtils.removeProtocol(_title);
				_title = _title.substring(StringUtils.removeProtocol(applicationRoot).length());
				
				if (StringUtils.isEmpty(_title)) {
					return applicationRoot;
				}
				
				int _idx = 0;
				// Prefixes are tested together with their slash, so spaces/x never falls into the
				// space/ branch. Under doc/, the workspace segment is dropped only if something
				// follows it, so doc/ws1/42 becomes 42.
				if (_title.indexOf(DOC_MOUNT + "/") == 0) {
					//entfernt doc
					_title = _title.substring(DOC_MOUNT.length() + 1);
					//entfernt pfad/
					_idx = _title.indexOf('/');
					if (_idx > 0 && _idx + 1 < _title.length()) {
						_title = _title.substring(_idx + 1);
					}
				}
				else if (_title.indexOf(SPACE_MOUNT + "/") == 0) {
					//entfernt space
					_title = _title.substring(SPACE_MOUNT.length() + 1);
				}
				else if (_title.indexOf(SPACES_MOUNT + "/") == 0) {
					//entfernt spaces
					_title = _title.substring(SPACES_MOUNT.length() + 1);
				}
				
				// Only a '?' after the first character cuts off the query. Example: 42?x=1 becomes
				// 42.
				_idx = _title.indexOf('?');
				if (_idx > 0) {
					_title = _title.substring(0, _idx);
				}
				
				
				_title = InternalLinkFormatter.formatMeta(_title, meta, page);
			}
		}
		return _title;
	}

	/**
	 * Returns the delimiters around a free-standing address, taken from the whole match s. With
	 * up, this is the leading run of whitespace, '<' and "&lt;". Otherwise it is the trailing run
	 * of whitespace, '>' and "&gt;". An entity is only recognised at its first occurrence in s.
	 */
	private String getMailWhitespace(final String s, final boolean up) {
		if (StringUtils.isNotEmpty(s)) {
			//liefert die Zeichen vor (up) bzw. nach der Mailadresse: Whitespace, < > oder &lt; &gt;
			StringBuilder _white = new StringBuilder();
			if(up) {
				for (int _i = 0; _i < s.length(); _i++) {
					Character _c = s.charAt(_i); 
					if (Character.isWhitespace(_c) || _c.equals('<')) {
						_white.append(_c);
					}
					else {
						if (s.indexOf("&lt;") != _i) {
							return _white.toString();
						}
						_white.append("&lt;");
						_i += 3;
					}
				}
				return "";
			}

			for (int _i = s.length(); _i > 0; _i --) {
				Character _c = s.charAt(_i - 1);
				if (Character.isWhitespace(_c) || _c.equals('>')) {
					_white.insert(0, _c);
					continue;
				}
				else if (s.indexOf("&gt;") == _i - 4) {
					_white.insert(0, "&gt;");
					_i -= 4;
					continue;
				}
				return _white.toString();
			}
			return "";
		}
		return "";
	}
	
	private String insertHttpProtocol(final String s) {
		if(StringUtils.isNotEmpty(s)) {
			if (s.indexOf("www") == 0) {
				return "http://" + s;
			}
			else if (s.indexOf("http://") == 0 || s.indexOf("https://") == 0) {
				if (isInternalUrl(s)) {
					return adoptGivenUrl(s);
				}
				
				return s;
			}
			else {
				return "http://" + s;
			}
		}
		return s;
	}

	/**
	 * Only the URL is lower-cased, not applicationRoot. Both sides are compared with
	 * removeProtocol applied, so the URL matches when it starts with the root, whatever its
	 * protocol.
	 */
	private boolean isInternalUrl(final String url) {
		if(url != null) {
			final String lower = url.toLowerCase();
			if((StringUtils.removeProtocol(lower).indexOf(StringUtils.removeProtocol(applicationRoot)) == 0)) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * erweitert die URL um responsepage=XY
	 *
	 */
	private String adoptGivenUrl(String givenUrl) {
		
		String _pageId = null;
		if (page != null && editMode && page instanceof IResponsivePage) {
			if (((IResponsivePage) page).getResponsePage() != null) {
				_pageId = String.valueOf(((IResponsivePage) page).getResponsePage().getPageId());
			}
		}
		else if (page != null) {
			_pageId = String.valueOf(page.getPageId() );
		}
		
		if (_pageId != null && givenUrl.indexOf('?') > 0) {
			givenUrl += "&responsepage=" + _pageId;
		}
		else {
			givenUrl += "?responsepage=" + _pageId;
		}
		
		return givenUrl;
	}
}
