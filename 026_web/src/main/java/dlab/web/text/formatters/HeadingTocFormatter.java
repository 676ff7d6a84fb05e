package dlab.web.text.formatters;

import dlab.util.text.StringUtils;
import dlab.util.uid.UID;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This formatter creates an anchor for each &lt;hX&gt;...&lt;/hX&gt; pair of
 * html tags. X represents a heading level that varies between 1 and 6.
 * <p>
 * This code makes use of the following algorithm to form the anchors:<br>
 * <br>
 * anchor = UID of this object + anchor_suffix + count<br>
 * <br>
 * Where:<br>
 * UID of this object stands for the unique identifier of the current instance
 * of the formatter. anchor_suffix is an internal value of the this object that
 * is used to create a link from the table of contents to its current
 * occurrences. Finally count is an internal variable of the formatter that is
 * incremented at each occurrence of the pair &lt;hX&gt;...&lt;/hX&gt;. In short
 * the algorithm aims to create unique anchor in any instance context.
 * 
 */
public class HeadingTocFormatter implements ITextFormatter {

	private static final long serialVersionUID = 1L;
	/**
	 * These fields are reset by each format call and read by produceToc, so an instance formats
	 * one text at a time.
	 */
	private List<HeadingDescriptor> headings = new ArrayList<HeadingDescriptor>();
	private boolean ordered;
	private String uuid;
	private int tocPos;

	/**
	 * Level 0 closes the outermost list. Deeper levels also close the <li> that openLevel wraps
	 * around a nested list.
	 */
	private String closeLevel(int level) {
		return level > 0 ? "</ul></li>" : "</ul>";
	}

	/**
	 * This method takes an input text to extract the heading of the current
	 * &lt;hX&gt;...&lt;/hX&gt; pair of tags.
	 * 
	 * @param text
	 *            Input text.
	 * @param headingOpenIndex
	 *            The index of the opening tag.
	 * @param headingCloseIndex
	 *            The index of the closing tag.
	 * 
	 * @return The extracted heading as a String.
	 */
	private String extractHeading(StringBuilder text, int headingOpenIndex, int headingCloseIndex) {
		// Skips the four characters of "<hX>". The heading keeps any inner markup and is trimmed
		// at both ends.
		return StringUtils.rightTrim(StringUtils.leftTrim(text.substring(headingOpenIndex + 4,
				headingCloseIndex)));
	}

	/**
	 * This method is responsible for finding the heading level in an html tag.
	 * It is intended to work with closing tags such as &lt;/hX&gt;.
	 * 
	 * @param text
	 *            The text to extract the heading level.
	 * @param index
	 *            The start position of the html tag.
	 * @param level
	 *            The headings level used to search to check if the next html
	 *            heading tag is at the same level.
	 */
	private int extractHeadingCloseLevel(StringBuilder text, int index, int level) {
		// Matches only "</hX>" with X equal to the opening tag's level. The length check keeps
		// charAt(index + 4) in range.
		if ((text.length() >= index + 5) && (text.charAt(index + 4) == '>')) {
			char _levelChar = text.charAt(index + 3);
			if ((level == 1) && (_levelChar == '1'))
				return 1;
			else if ((level == 2) && (_levelChar == '2'))
				return 2;
			else if ((level == 3) && (_levelChar == '3'))
				return 3;
			else if ((level == 4) && (_levelChar == '4'))
				return 4;
			else if ((level == 5) && (_levelChar == '5'))
				return 5;
			else if ((level == 6) && (_levelChar == '6'))
				return 6;
		}
		return -1;
	}

	private int extractHeadingOpenLevel(StringBuilder text, int index) {
		// Accepts only a bare "<hX>" with X from 1 to 6. Tags with attributes, "<hr>" and "<head>"
		// give -1 and are skipped.
		if ((text.length() >= index + 4) && (text.charAt(index + 3) == '>')) {
			char _levelChar = text.charAt(index + 2);
			if (_levelChar == '1')
				return 1;
			else if (_levelChar == '2')
				return 2;
			else if (_levelChar == '3')
				return 3;
			else if (_levelChar == '4')
				return 4;
			else if (_levelChar == '5')
				return 5;
			else if (_levelChar == '6')
				return 6;
		}
		return -1;
	}

	/**
	 * Returns the index of the next matching closing tag, or -1. Each rejected candidate starts a
	 * new search one character later.
	 */
	private int findNextHeadingClose(StringBuilder text, int index, int level) {
		int _foundIndex = -1;
		if (index < text.length()) {
			_foundIndex = text.indexOf("</h", index);
			if (_foundIndex >= 0) {
				if (extractHeadingCloseLevel(text, _foundIndex, level) <= 0)
					_foundIndex = findNextHeadingClose(text, _foundIndex + 1, level);
			}
		}
		return _foundIndex;
	}

	private int findNextHeadingOpen(StringBuilder text, int index) {
		int _foundIndex = -1;
		if (index < text.length()) {
			_foundIndex = text.indexOf("<h", index);
			if (_foundIndex >= 0) {
				if (extractHeadingOpenLevel(text, _foundIndex) <= 0)
					_foundIndex = findNextHeadingOpen(text, _foundIndex + 1);
			}
		}
		return _foundIndex;
	}

	private void formatHeadings(StringBuilder text) {
		int _counter = 0, _level = -1, _foundOpenIndex = -1, _foundCloseIndex = 0;
		tocPos = -1;
		headings.clear();
		do {
			_foundOpenIndex = findNextHeadingOpen(text, _foundCloseIndex);
			if (_foundOpenIndex >= 0)
				_level = extractHeadingOpenLevel(text, _foundOpenIndex);
			if ((_foundOpenIndex >= 0) && (_level > 0))
				_foundCloseIndex = findNextHeadingClose(text, _foundOpenIndex, _level);
			// An opening tag without a matching close ends the whole scan, because the loop
			// condition then fails.
			if ((_foundOpenIndex >= 0) && (_foundCloseIndex > _foundOpenIndex)) {
				// The TOC goes before the first heading. All later insertions land after this
				// index, so it stays valid.
				if (tocPos == -1)
					tocPos = _foundOpenIndex;
				HeadingDescriptor _descriptor = new HeadingDescriptor();
				_descriptor.setLevel(_level);
				_descriptor.setHeading(extractHeading(text, _foundOpenIndex, _foundCloseIndex));
				_counter++;
				// Anchors are numbered from 1 on each call, e.g. "<uid>_toc_entry_3" for the third
				// heading.
				_descriptor.setAnchor(new StringBuilder(getUuid()).append("_toc_entry_").append(
						_counter).toString());
				// Scanning continues from the shifted closing tag, since anchor markup was
				// inserted before it.
				_foundCloseIndex = insertHeadingAnchor(text, _descriptor, _foundOpenIndex,
						_foundCloseIndex);
				headings.add(_descriptor);
			}
		} while ((_foundOpenIndex >= 0) && (_foundCloseIndex > _foundOpenIndex));
	}

	public CharSequence format(CharSequence text, Locale locale) {
		StringBuilder _formattedText = null;
		if (text != null) {
			_formattedText = new StringBuilder(text);
			formatHeadings(_formattedText);
			produceToc(_formattedText, locale);
		}
		// Null text gives null here, not an empty buffer.
		return _formattedText;
	}

	public List<IFormatterExplanation> getExplanations(Locale locale) {
		return null;
	}

	private StringBuilder getListDescriptor(HeadingLevelTracker levelTracker) {
		StringBuilder _listDescriptor = new StringBuilder();
		// Going deeper opens one list per skipped level. From current level 0, an h2 opens "<ul>"
		// and a nested list and is numbered "0.1".
		if (levelTracker.getCurrentLevel() < levelTracker.getDescriptorLevel()) {
			levelTracker.incrementLevelCounter(levelTracker.getDescriptorLevel(), 1);
			for (int _level = levelTracker.getCurrentLevel(); _level < levelTracker
					.getDescriptorLevel(); _level++)
				_listDescriptor.append(openLevel(_level));
			levelTracker.setCurrentLevel(levelTracker.getDescriptorLevel());
			return _listDescriptor;
		} else if (levelTracker.getCurrentLevel() > levelTracker.getDescriptorLevel()) {
			// Going up counts this heading at its own level, then zeros every deeper counter.
			// After 1.2.3, an h2 becomes 1.3.
			levelTracker.incrementLevelCounter(levelTracker.getDescriptorLevel(), 1);
			levelTracker.resetLevelCounters();
			for (int _level = levelTracker.getCurrentLevel(); _level > levelTracker
					.getDescriptorLevel(); _level--)
				_listDescriptor.append(closeLevel(_level));
			levelTracker.setCurrentLevel(levelTracker.getDescriptorLevel());
			return _listDescriptor;
		} else {
			levelTracker.incrementLevelCounter(levelTracker.getCurrentLevel(), 1);
			return _listDescriptor;
		}
	}

	private StringBuilder getTocEntry(HeadingLevelTracker levelTracker,
			HeadingDescriptor descriptor) {
		StringBuilder _tocEntry = new StringBuilder();
		_tocEntry.append("<li>");
		_tocEntry.append("<a href=\"#");
		_tocEntry.append(descriptor.getAnchor());
		_tocEntry.append("\">");
		if (isOrdered()) {
			_tocEntry.append(levelTracker.getLevelCounter());
			_tocEntry.append(" ");
		}
		_tocEntry.append(descriptor.getHeading());
		_tocEntry.append("</a>");
		_tocEntry.append("</li>");
		return _tocEntry;
	}

	private String getUuid() {
		// The id is created once per instance, so heading anchors and the TOC link share it across
		// calls.
		if (uuid == null)
			uuid = UID.createUid();
		return uuid;
	}

	private int insertHeadingAnchor(StringBuilder text, HeadingDescriptor descriptor,
			int openIndex, int closeIndex) {
		int _closeIndex = closeIndex;
		String _openAnchor = new StringBuilder("<a name=\"").append(descriptor.getAnchor())
				.append("\" href=\"#").append(getUuid()).append("_table_of_contents").append(
						"\" class=\"anchor\">").toString();
		// The closing anchor goes in first so that openIndex still points at "<hX>". The return
		// value is where "</hX>" now starts.
		text.insert(_closeIndex, "</a>");
		_closeIndex += 4;
		text.insert(openIndex + 4, _openAnchor);
		_closeIndex += _openAnchor.length();
		return _closeIndex;
	}

	public boolean isOrdered() {
		return ordered;
	}

	private String openLevel(int level) {
		return level > 0 ? "<li><ul style=\"margin-left:1.5em;\">" : "<ul>";
	}

	private void produceToc(StringBuilder text, Locale locale) {
		StringBuilder _toc = new StringBuilder();
		HeadingLevelTracker _levelTracker = new HeadingLevelTracker();
		if (headings.size() > 0) {
			_toc.append("<div class=\"tableOfContents\">");
			_toc.append("<a name=\"");
			_toc.append(getUuid());
			_toc.append("_table_of_contents\">");
			_toc.append("</a>");
			for (HeadingDescriptor _descriptor : headings) {
				_levelTracker.setDescriptorLevel(_descriptor.getLevel());
				_toc.append(getListDescriptor(_levelTracker));
				_toc.append(getTocEntry(_levelTracker, _descriptor));
			}
			// Closes every list still open, the nested ones first and the outer <ul> last.
			for (int _level = _levelTracker.getCurrentLevel(); _level > 0; _level--)
				_toc.append(closeLevel(_level - 1));
			_toc.append("</div>");
			text.insert(tocPos, _toc);
		}
	}

	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}

}
