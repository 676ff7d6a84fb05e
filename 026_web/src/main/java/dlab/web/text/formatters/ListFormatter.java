package dlab.web.text.formatters;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Format lists encoded as asterisks. This text formatter supports definition of
 * unnumbered (bulleted) and numbered lists. Lists can be nested within lists,
 * but only by one additional level each, down to a maximum depth of five nested
 * lists.
 */
public class ListFormatter implements ITextFormatter {

    private static final long serialVersionUID = 1L;
    /**
     * Deepest nesting level that traverseList recurses into.
     */
    public static final int INDENT_DEPTH = 5;

    /**
     * Lists may be either order (numbered) or unordered (bulleted).
     */
    public enum ListType {
        /**
         * Unordered (bulleted) lists start with the '*' character.
         */
        UNORDERED,
        /**
         * Ordered (numbered) lists start with the '#' character.
         */
        ORDERED
    };

    /**
     * Find next list item
     *
     * @param text the source text
     * @param startIndex starting index
     * @param level list level
     * @param type list type
     * @return the next index of the next list item
     */
    private int findListItem(StringBuilder text, int startIndex, int level, ListType type) {
        int _itemStartIndex;
        // The marker repeated once per level, e.g. level 3 of an unordered list searches for
        // "***".
        String _level = StringUtils.repeat(itemMarker(type), level);
        _itemStartIndex = text.indexOf(_level, startIndex);
        // A match only counts at the start of the text, directly after a line feed, or at index 3
        // when the text starts with "<p>". This stops a marker in the middle of a line from
        // opening a list item.
        if ((_itemStartIndex == 0 || (_itemStartIndex > 0 && text.charAt(_itemStartIndex - 1) == '\n'))
                || (_itemStartIndex == "<p>".length() && text.indexOf("<p>") == 0)) {
            if (_itemStartIndex + level < text.length()) {
                // If another marker follows the run, the line belongs to a deeper level. For
                // example, searching for "*" in "** x" finds '*' at index 1, so the search starts
                // again after the run.
                if (text.charAt(_itemStartIndex + level) != itemMarker(type).charAt(0)) {
                    return _itemStartIndex;
                } else {
                    return findListItem(text, _itemStartIndex + level, level, type);
                }
            } else {
                return _itemStartIndex;
            }
        } else {
            // A match in the middle of a line is skipped and the search goes on after it. No
            // further occurrence (-1) ends the search with -1.
            if (_itemStartIndex > 0 && _itemStartIndex + level < text.length()) {
                return findListItem(text, _itemStartIndex + level, level, type);
            } else {
                return -1;
            }
        }
    }

    /**
     * Format lists.
     *
     * @param text source text
     * @param locale the locale to use for formatting text, if null should use
     * system's default locale
     * @return the formatted text
     */
    @Override
    public CharSequence format(CharSequence text, Locale locale) {
        StringBuilder _formattedText = new StringBuilder(text);

        // Each call converts one top-level list and returns the index where it ends. A call that
        // finds no list returns the text length, which ends the loop. Bulleted lists are converted
        // before numbered ones.
        while (traverseList(_formattedText, 0, 1, ListType.UNORDERED) < _formattedText.length()) {
        }

        while (traverseList(_formattedText, 0, 1, ListType.ORDERED) < _formattedText.length()) {
        }

        return _formattedText;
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
        ResourceBundle _bundle = PropertyResource.forClass(ListFormatter.class, locale);
        List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
        if (_bundle != null) {

            // Declare unordered list
            IFormatterExplanation _explanation = new FormatterExplanation("list");
            _explanation.setTag(_bundle.getString("tagUnorderedList"));
            _explanation.setUsage(_bundle.getString("usageUnorderedList"));
            _explanation.setSample(_bundle.getString("sampleUnorderedList"));
            _explanations.add(_explanation);
            // Declare ordered list
            _explanation = new FormatterExplanation("list");
            _explanation.setTag(_bundle.getString("tagOrderedList"));
            _explanation.setUsage(_bundle.getString("usageOrderedList"));
            _explanation.setSample(_bundle.getString("sampleOrderedList"));
            _explanations.add(_explanation);

            return _explanations;
        }

        return null;
    }

    /**
     * Determine if we should go back up the list, i.e. the next item at this
     * level does not directly follow the given position.
     *
     * @return true if the current list should be closed
     */
    private boolean goBack(StringBuilder text, int startIndex, int level, ListType type) {
        int _itemStartIndex;
        boolean _goBack = false;
        String _level = StringUtils.repeat(itemMarker(type), level);

        _itemStartIndex = text.indexOf(_level, startIndex);

        // Stays in the current list only when the next same-level marker starts exactly one
        // character after startIndex, i.e. right after one line feed.
        if (_itemStartIndex == startIndex + 1) {
            _goBack = false;
        } else {
            _goBack = true;
        }

        return _goBack;
    }

    private String itemClose() {
        return "</li>";
    }

    private String itemMarker(ListType type) {
        if (ListType.ORDERED.equals(type)) {
            return "#";
        } else {
            return "*";
        }
    }

    private String itemOpen() {
        return "<li>";
    }

    private String listClose(ListType type) {
        if (ListType.ORDERED.equals(type)) {
            return "</ol>";
        } else {
            return "</ul>";
        }
    }

    private String listOpen(ListType type) {
        if (ListType.ORDERED.equals(type)) {
            return "<ol class=\"orderedTextList\">";
        } else {
            return "<ul class=\"bulletTextList\">";
        }
    }

    /**
     * Traverse through the string, converting list markers to HTML at this and all
     * lower levels, either returning to the starting location, or returning to
     * indent one level up.
     *
     * Formatting the list involves opening and closing the <ul> (bulleted list)
     * or <ol> (numbered list) and <li> and </li> tags for each list item.
     *
     * @return the index at which the processed list ends
     */
    private int traverseList(StringBuilder text, int startIndex, int level, ListType type) {
        int _itemEndIndex, _currentIndex, _listEndIndex = 0, _listStartIndex, _itemStartIndex;

        _listStartIndex = findListItem(text, startIndex, level, type);
        _currentIndex = _listStartIndex;
        _itemStartIndex = _listStartIndex;
        if (_currentIndex >= 0) {
            // Nested lists replace the preceding line feed with the list tag.
            if (level > 1) {
                text.replace((_listStartIndex - 1), _listStartIndex, listOpen(type));
                // The list now starts where the removed line feed was, so the index moves back by
                // one to keep item offsets aligned.
                _listStartIndex = _listStartIndex - 1;
            } else {
                text.insert(_listStartIndex, listOpen(type));
            }
            // The first item marker now sits right after the inserted list tag.
            _itemStartIndex = _listStartIndex + listOpen(type).length();
            _currentIndex = _currentIndex + listOpen(type).length();
        }
        // Stays at the text length when no item is found, which is what the caller's loop tests
        // for.
        _listEndIndex = text.length();
        // Note - the currentIndex is not negative if a list item was found.
        while (_currentIndex >= 0) {

            // An item runs up to its own line feed.
            _itemEndIndex = text.indexOf("\n", _currentIndex);

            // The last item ends at the end of the text.
            if (_itemEndIndex < 0) {
                _itemEndIndex = text.length();
            }

            // replace thisLevel with <li>
            text.replace(_itemStartIndex, _itemStartIndex + level, itemOpen());

            // addItemClose
            _itemEndIndex = (_itemEndIndex + itemOpen().length()) - level;
            // Replacing the marker run with "<li>" shifts the line end by the tag length minus the
            // level. At level 2 that is 4 - 2 = +2.
            text.insert(_itemEndIndex, itemClose());
            _itemEndIndex = _itemEndIndex + itemClose().length();

            _currentIndex = findListItem(text, _itemEndIndex, level, type);
            // The next same-level item directly follows when it starts just past the single line
            // feed after "</li>".
            if (_currentIndex == _itemEndIndex + 1) {

                _itemStartIndex = _currentIndex;
                // If text was a dangling line feed due to format, remove it.
                if (text.charAt(_itemStartIndex - 1) == '\n') {
                    text.replace((_itemStartIndex - 1), _itemStartIndex, "");
                    _itemStartIndex--;
                    _currentIndex--;
                }
            } else {
                // go back up a level if the next item at this level does not
                // directly follow the current one:
                if (goBack(text, _itemEndIndex, level, type)) {
                    // The next item at this level is not on the following line, so this list is
                    // closed. Its end, after the close tag, is returned to the caller.
                    text.insert(_itemEndIndex, listClose(type));
                    _itemEndIndex = _itemEndIndex + listClose(type).length();
                    _listEndIndex = _itemEndIndex;
                    break;
                } else {
                    // Code only handles nesting at most to INDENT_DEPTH lists deep.
                    if (level < INDENT_DEPTH) {
                        // The following line is a deeper level. Its list is converted in place,
                        // and the index after its close tag is returned.
                        _listEndIndex = traverseList(text, _itemEndIndex, level + 1, type);
                        _currentIndex = findListItem(text, _listEndIndex, level, type);
                        // A same-level item right after the nested list continues this list.
                        // Anything else closes it at the nested list's end.
                        if (_currentIndex == _listEndIndex + 1) {

                            _itemStartIndex = _currentIndex;
                            // If text was a dangling piece of list format, remove it.
                            if (text.charAt(_itemStartIndex - 1) == '\n') {
                                text.replace((_itemStartIndex - 1), _itemStartIndex, "");
                                _itemStartIndex--;
                                _currentIndex--;
                            }
                        } else {
                            // Done with current list.
                            text.insert(_listEndIndex, listClose(type));
                            _listEndIndex = _listEndIndex + listClose(type).length();
                            _currentIndex = _currentIndex + listClose(type).length();
                            break;
                        }
                    }
                }
            }
        }
        return _listEndIndex;
    }

}
