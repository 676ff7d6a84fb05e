package dlab.util.text;

import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.number.Numbers;
import dlab.util.reflection.Reflector;
import dlab.util.resources.PropertyResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to handle Strings
 */
public class StringUtils {

    /**
     * Slf4j Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(StringUtils.class);

    /**
     * Duration unit enumeration
     */
    public enum DurationUnit {
        DAYS,
        HOURS,
        MILLISECONDS,
        MINUTES,
        SECONDS
    }

    /**
     * Divide enumeration
     */
    public enum Divide {
        TENS,
        HUNDREDS,
        THOUSANDS,
        TENTHOUSANDS,
        HUNDREDTHOUSANDS,
        BILLIONS
    }

    /**
     * Size unit enumeration
     */
    public enum SizeUnit {
        BYTE,
        GB,
        KB,
        MB
    }

    /**
     * Newline format
     */
    private static final String NEWLINE = "\r\n";

    /**
     * Adds addition at the tail (or at the head, if tail is false) of s, if addition is not already there
     */
    public static String addIfNotThere(String s, String addition, boolean tail) {
        // When only one argument is non-null that one is returned, and null only when both are
        // null.
        if (s == null && addition != null) {
            return addition;
        }
        if (s != null && addition == null) {
            return s;
        }
        if (s == null && addition == null) {
            return null;
        }
        if (tail) {
            if (!s.endsWith(addition)) {
                return s + addition;
            }
        } else {
            // indexOf(addition) != 0 means s does not start with addition, so the addition is put
            // in front.
            if (s.indexOf(addition) != 0) {
                return addition + s;
            }
        }
        return s;
    }

    /**
     * Capitalize all words in the string
     *
     * @param s String to capitalize
     * @return String
     */
    public static String capitalizeFully(final String s) {
        return WordUtils.capitalizeFully(s);
    }

    /**
     * Concatenates two strings without a delimiter
     *
     * @param first  First string
     * @param second Second string
     * @return Concatenated string or empty string
     */
    public static String concat(String first, String second) {
        return concat(first, second, null);
    }

    /**
     * Concatenates two strings with a delimiter passed into
     *
     * @param first     First string
     * @param second    Second string
     * @param delimiter Delimiter to concat strings
     * @return Concatenated string or empty string
     */
    public static String concat(String first, String second, String delimiter) {
        if (first != null && second != null) {
            // A null delimiter joins the two strings directly; if either string is null no
            // delimiter is added.
            if (delimiter != null) {
                return first + delimiter + second;
            } else {
                return first + second;
            }
        } else if (first != null && second == null) {
            return first;
        } else if (first == null && second != null) {
            return second;
        } else {
            return "";
        }
    }

    /**
     * Condenses all names in the string to initials; names are separated by commas and the condensed names are
     * joined by a space.
     *
     * @param names Comma separated names
     * @return Initials of all names
     */
    public static String condenseMultipleNamesToInitials(final String names) {
        StringBuilder initials = new StringBuilder();
        if (names != null) {
            StringTokenizer st = new StringTokenizer(names, ",");
            while (st.hasMoreTokens()) {
                String name = st.nextToken();
                initials.append(condenseNameToInitials(name));
                if (st.hasMoreTokens()) {
                    initials.append(" ");
                }
            }
        }
        return initials.toString();
    }

    /**
     * Condenses a name to its initials. A team prefix separated by "/" is reduced to its first character followed by
     * "/", anything from "(" on is ignored, and the second letter of the last name is appended in lower case.
     *
     * @param name Name to condense
     * @return Initials of the name
     */
    public static String condenseNameToInitials(String name) {
        if (name != null) {
            name = trimWhiteSpace(name);
            String team = extractTeam(name);
            // The team prefix is taken before the name is cut at its last "/", because extractTeam
            // needs the full name.
            name = cutAwayLeading(name, "/", false);
            name = cutAwayTrailing(name, "(", false);
            StringBuilder initials = new StringBuilder();
            // the first must come along if the name is filled in, we consider it is as a first name
            int i = 0;
            int lastFound = 0;
            // The first character always counts as the first initial, even if it is not a letter.
            if (name.length() > 0) {
                initials.append(name.charAt(0));
                i = 1;
            }

            // collect the rest
            i = name.indexOf(" ", i);
            while (i > 0) {
                // maybe because of strange input
                if (i < name.length() - 1 && name.charAt(i + 1) != ' ') {
                    initials.append(name.charAt(i + 1));
                    lastFound = i + 1;
                }
                i = name.indexOf(" ", i + 1);
            }

            // add the second letter of the last name
            // maybe because of strange input
            if (lastFound > 2 && lastFound < name.length() - 1 && name.charAt(lastFound + 1) != ' ') {
                initials.append(name.substring(lastFound + 1, lastFound + 2).toLowerCase());
            }
            return team + initials.toString();
        }
        return "";
    }

    /**
     * Returns number of words in the given string, at most numberOfWords
     *
     * @param text          Text to count the words of
     * @param numberOfWords Maximum number of words to count
     * @return Number of words in the given string
     */
    public static int countWords(final String text, int numberOfWords) {
        Arg.inRange(numberOfWords, 1, Integer.MAX_VALUE, "numberOfWords");
        if (text != null) {
            // With a limit of n the split gives at most n parts, so this returns at most
            // numberOfWords. Leading whitespace produces an empty first element that is also
            // counted, e.g. " a b" gives 3.
            String words[] = text.split("\\s+", numberOfWords);
            return words.length;
        }
        return 0;
    }

    /**
     * Cuts away the back trailing with trail from s
     *
     * @param s      String to cut how s
     * @param trail  String to be cut away
     * @param strict If true trail has to appear exactly at the end of the string, otherwise not
     * @return String
     */
    public static String cutAwayBackTrailing(final String s, final String trail, final boolean strict) {
        if (s != null && trail != null) {
            int i = s.lastIndexOf(trail);
            // In strict mode the cut happens only if the last occurrence ends the string; with no
            // occurrence nothing is cut.
            if ((!strict && i >= 0) || (strict && i >= 0 && (i + trail.length() == s.length()))) {
                return s.substring(0, i);
            }
        }
        return s;
    }

    /**
     * Cuts away everything up to and including the last occurrence of lead from s
     *
     * @param s      String to cut away the leading from
     * @param lead   String to be cut away
     * @param strict If true lead has to appear exactly at the beginning of the string, otherwise not
     * @return s cut away leading preceding lead
     */
    public static String cutAwayLeading(final String s, final String lead, final boolean strict) {
        if (s != null && lead != null) {
            int i = s.lastIndexOf(lead);
            if ((!strict && i >= 0) || (strict && (i == 0))) {
                // The cut is at the last occurrence, so "a/b/c" with "/" gives "c"; strict only
                // accepts a lead whose last occurrence is at index 0.
                return s.substring(i + lead.length());
            }
        }
        return s;
    }

    /**
     * Removes trailing from s
     *
     * @param s      String to cut away the trail from
     * @param trail  String to be cut away
     * @param strict If true trail has to appear exactly at the end of the string, otherwise not
     * @return String
     */
    public static String cutAwayTrailing(final String s, final String trail, final boolean strict) {
        if (s != null && trail != null) {
            // The non-strict cut happens at the first occurrence, so "a(b)(c)" cut at "(" gives
            // "a"; in strict mode the first occurrence must end the string.
            int i = s.indexOf(trail);
            if ((!strict && i >= 0) || (strict && (i + trail.length() == s.length()))) {
                return s.substring(0, i);
            }
        }
        return s;
    }

    /**
     * Formats the duration to a String according to arguments
     *
     * @param duration Value to format
     * @param unit     Unit of the value
     * @param locale   Locale of the String
     * @return String
     */
    public static String durationString(final Number duration, final DurationUnit unit, final Locale locale) {
        StringBuilder _result = new StringBuilder();
        // create the String with the given unit of the attribute duration
        _result.append(toString(duration, locale));
        if (unit != null) {
            _result.append(" ");
            _result.append(getLocalizedDurationUnit(unit, locale));
        }
        return _result.toString();
    }

    /**
     * Formats the duration to a String according to arguments
     *
     * @param duration Value to format
     * @param unit     Unit of the value
     * @param locale   Locale of the String
     * @return String
     */
    public static String durationStringAdaptUnit(final Number duration, final DurationUnit unit, final Locale locale) {
        StringBuilder _result = new StringBuilder();
        Number _adaptedDuration = duration;
        DurationUnit _adaptedUnit = unit;
        // adapt duration to comfortable unit
        if (duration != null && unit != null) {
            // adapt ascending from small to higher units
            _adaptedUnit = unit;
            // The steps run in this order so one value can climb several units, e.g. 7,200,000 ms
            // becomes 7200 s, then 120 min, then 2 hours; the comparison is strict, so exactly 60
            // seconds stays in seconds.
            if (_adaptedUnit.equals(DurationUnit.MILLISECONDS) && _adaptedDuration.doubleValue() > 1000) {
                _adaptedDuration = _adaptedDuration.doubleValue() / 1000;
                _adaptedUnit = DurationUnit.SECONDS;
            }
            if (_adaptedUnit.equals(DurationUnit.SECONDS) && _adaptedDuration.doubleValue() > 60) {
                _adaptedDuration = _adaptedDuration.doubleValue() / 60;
                _adaptedUnit = DurationUnit.MINUTES;
            }
            if (_adaptedUnit.equals(DurationUnit.MINUTES) && _adaptedDuration.doubleValue() > 60) {
                _adaptedDuration = _adaptedDuration.doubleValue() / 60;
                _adaptedUnit = DurationUnit.HOURS;
            }
            if (_adaptedUnit.equals(DurationUnit.HOURS) && _adaptedDuration.doubleValue() > 24) {
                _adaptedDuration = _adaptedDuration.doubleValue() / 24;
                _adaptedUnit = DurationUnit.DAYS;
            }
        }
        // create the String with the comfortable unit of the attribute duration
        _result.append(toString(_adaptedDuration, locale));
        if (_adaptedUnit != null) {
            _result.append(" ");
            _result.append(getLocalizedDurationUnit(_adaptedUnit, locale));
        }
        return _result.toString();
    }

    /**
     * Brackets the string in \Q and \E
     */
    public static String escapeRegEx(String source) {
        if (source != null) {
            // Text wrapped in \Q...\E is matched literally, but a "\E" inside the source ends the
            // quote early.
            return "\\Q" + source + "\\E";
        } else {
            // This branch runs only for null input, so it always returns "".
            return (source != null ? source : "");
        }
    }

    /**
     * Returns the first character of the name followed by a slash, if the name contains a slash after its first
     * character, otherwise an empty string.
     */
    private static String extractTeam(String name) {
        int i = name.indexOf("/");
        if (i > 0) {
            return name.substring(0, 1) + "/";
        } else {
            return "";
        }
    }

    /**
     * If the string contains more than numberOfWords words a maximum of numberOfWords words will be returned from the
     * string.
     *
     * @param text          Source String to look for words
     * @param numberOfWords Maximum number of words to find
     * @param indicateMore  Indicate that more than found is in string
     * @return String with maximum words of numberOfWords in the string
     */
    public static String firstWords(String text, int numberOfWords, boolean indicateMore) {
        Arg.inRange(numberOfWords, 1, Integer.MAX_VALUE, "numberOfWords");
        if (text != null) {
            // Splitting into numberOfWords + 1 parts shows whether more text is left; the last
            // part holds the untouched rest.
            String words[] = text.split("\\s+", numberOfWords + 1);
            if (words.length > numberOfWords) {
                StringBuilder firstWords = new StringBuilder();
                int count = 0;
                while (count < numberOfWords && count < words.length) {
                    firstWords.append(words[count]);
                    if (count + 1 < numberOfWords && count + 1 < words.length) {
                        firstWords.append(" ");
                    }
                    count++;
                }
                // This appends " . . ." only when words were cut off, since words.length must
                // exceed numberOfWords to reach this branch.
                if (indicateMore && count > 0 && count < words.length) {
                    firstWords.append(" . . .");
                }
                return firstWords.toString();
            }
        }
        return text;
    }

    /**
     * Returns JavaScript representation of the object passed in
     *
     * @param indicateStrings true = put single quotes around strings<br>
     *                        false = suppress single quotes around strings
     * @param arg             Object to build JavaScript representation
     * @return java.lang.String
     */
    public static String getJavaScript(boolean indicateStrings, Object arg) {
        if (arg == null) {
            return "null";
        }
        if (arg instanceof String) {
            if (indicateStrings) {
                // Backslashes and single quotes are escaped so they stay inside the JavaScript
                // literal.
                return "'" + arg.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
            } else {
                return arg.toString();
            }
        } else {
            /* critical, see if this is an array */
            if (arg.getClass().isArray()) {
                // use this method recursively to marshal the elements of the array
                return getJavaScriptArray(indicateStrings, ArrayUtils.toObjectArray(arg));
            } else {
                if (arg instanceof Collection) {
                    // use this method recursively to marshall the contents of the collection
                    return getJavaScriptArray(indicateStrings, ((Collection) arg).toArray());
                } else {
                    return arg.toString();
                }
            }
        }
    }

    /**
     * Returns JavaScript representation of the object passed in, strings will have quotes around
     *
     * @param arg java.lang.Object
     * @return java.lang.String
     */
    public static String getJavaScript(Object arg) {
        return getJavaScript(true, arg);
    }

    /**
     * Returns JavaScript representation of the object passed in
     *
     * @param indicateStrings true = put single quotes around strings<br>
     *                        false = suppress single quotes around strings
     * @param args            Objects to build JavaScript representation
     * @return java.lang.String
     */
    private static String getJavaScriptArray(boolean indicateStrings, Object... args) {
        StringBuilder _args = new StringBuilder();
        // open the array
        _args.append("[");
        /* loop through the array and create [val1, val2, val3] */
        for (int _i = 0; _i < args.length; _i++) {
            /* add the value, use recursion to ensure strings are marshaled correctly */
            _args.append(getJavaScript(indicateStrings, args[_i]));
            if (_i < args.length - 1) {
                // don't add a comma if at the last element
                _args.append(", ");
            }
        }
        // close the array
        _args.append("]");
        return _args.toString();
    }

    /**
     * Returns string before lead in s
     *
     * @param s    String to cut how s
     * @param lead String search for
     * @return String
     */
    public static String getLeading(String s, String lead) {
        if (s != null && lead != null) {
            int i = s.lastIndexOf(lead);
            if (i >= 0) {
                // lastIndexOf is used, so the text up to the last occurrence is returned; without
                // a match the result is "", not s.
                return s.substring(0, i);
            }
        }
        return "";
    }

    /**
     * Looks up the localized string for the duration unit
     */
    public static String getLocalizedDurationUnit(final DurationUnit unit, final Locale locale) {
        String unitString = null;
        if (unit != null) {
            // A missing resource gives null, which becomes "" below.
            unitString = PropertyResource.getString(StringUtils.class, locale, unit.name());
        }
        return (unitString != null ? unitString : "");
    }

    /**
     * Returns true if any of the annotations is present on the method, including inherited ones
     */
    private static boolean isAnnotationPresent(final Class<?> declaringClass, final Method m, final Class<?>... annotations) {
        for (Class<?> annotation : annotations) {
            if (Reflector.isInheritedAnnotationPresent(declaringClass, m, annotation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns if two strings are different
     *
     * @param first  String
     * @param second String
     * @return boolean
     */
    public static boolean isDifferent(String first, String second) {
        if (first == null && second == null) {
            return false;
        }
        if (first != null && second != null) {
            return !first.equals(second);
        } else {
            return true;
        }
    }

    /**
     * Returns if two strings are different, just like <code>isDifferent( String, String )</code> but ignoring case
     *
     * @param first  String Compare first string
     * @param second String Compare second string
     * @return boolean are different
     */
    public static boolean isDifferentIgnoreCase(String first, String second) {
        if (first == null && second == null) {
            return false;
        }
        if (first != null && second != null) {
            return !first.equalsIgnoreCase(second);
        } else {
            return true;
        }
    }

    /**
     * Returns true if s is null, empty or contains only whitespace
     *
     * @param s - String to be checked
     * @return boolean
     */
    public static boolean isEmpty(String s) {
        if (s == null) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        }
        // Only a left trim is needed: a string made entirely of whitespace trims to empty from
        // either side.
        if (leftTrimWhiteSpace(s).length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns if first equals second
     *
     * @param first  String
     * @param second String
     * @return boolean
     */
    public static boolean isEqual(String first, String second) {
        return !isDifferent(first, second);
    }

    /**
     * Returns if first equals second ignoring case
     *
     * @param first  String
     * @param second String
     * @return boolean
     */
    public static boolean isEqualIgnoreCase(String first, String second) {
        return !isDifferentIgnoreCase(first, second);
    }

    /**
     * Returns true if s contains a String with content
     *
     * @param s - String to be checked
     * @return boolean
     */
    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Checks if <code>String</code> only includes ( Unicode version ) numbers.
     *
     * @param s                <code>String</code> to test.
     * @param allowPunctuation Allow space characters and the following punctuation characters . , - +
     * @return <code>false</code> if s contains a character that is not allowed, otherwise <code>true</code> (also for
     *         an empty <code>String</code>)
     */
    public static boolean isNumeric(String s, boolean allowPunctuation) {
        // Null, empty and blank strings count as numeric; when punctuation is not allowed, a
        // string of spaces is also numeric because it is blank.
        if (isNotEmpty(s)) {
            for (char c : s.toCharArray()) {
                if (allowPunctuation) {
                    // Character.isDigit accepts digits from any Unicode script, not just 0 to 9.
                    if (!Character.isDigit(c) && !Character.isSpaceChar(c) && c != '.' && c != ',' && c != '-' && c != '+') {
                        return false;
                    }
                } else {
                    if (!Character.isDigit(c)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Left trims a string
     *
     * @param s Source string
     * @return Left trimmed string
     */
    public static String leftTrim(String s) {
        if (s != null) {
            int _i = 0;
            // Only the space character is trimmed here; tabs and other whitespace are handled by
            // leftTrimWhiteSpace.
            while (_i < s.length() && s.charAt(_i) == ' ') {
                _i++;
            }
            if (_i < s.length()) {
                s = s.substring(_i);
            } else {
                s = "";
            }
        }
        return (s != null ? s : "");
    }

    /**
     * Left WhiteSpace trims a string
     *
     * @param s Source string
     * @return Left trimmed string
     */
    public static String leftTrimWhiteSpace(String s) {
        if (s != null) {
            int i = 0;
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i < s.length()) {
                s = s.substring(i);
            } else {
                s = "";
            }
        }
        return (s != null ? s : "");
    }

    /**
     * This method masks dollars for regex. Replacement is often a problem, that consists of $ sign.
     *
     * @param source Source string possibly containing $ sign.
     * @return Dollars masked
     */
    public static String regExEscapingDollar(String source) {
        if (source == null) {
            return "";
        }
        StringBuilder _sb = new StringBuilder(source);
        int _i = 0;
        while (_i < _sb.length()) {
            // A "$" that already has a backslash in front of it is left alone, so running this
            // twice gives the same result.
            if (_sb.charAt(_i) == '$' && (_i == 0 || (_i > 0 && _sb.charAt(_i - 1) != '\\'))) {
                // After the insert the "$" sits at _i + 1, and the next pass sees it preceded by
                // the new backslash, so it is not escaped again.
                _sb.insert(_i, '\\');
            }
            _i++;
        }
        return _sb.toString();
    }

    /**
     * Removes the character at the given index from source
     */
    public static String remove(String source, int index) {
        String ret = null;
        if (source != null && index >= 0 && index < source.length()) {
            if (index == 0) {
                ret = source.substring(1);
            } else {
                if (index == source.length() - 1) {
                    ret = source.substring(0, index);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(source.substring(0, index));
                    sb.append(source.substring(index + 1));
                    ret = sb.toString();
                }
            }
        } else {
            // An index that is out of range returns the source unchanged, and a null source
            // returns "".
            ret = (source != null ? source : "");
        }
        return ret;
    }

    /**
     * Collapses consecutive repetitions of the character c into a single one.
     */
    public static String removeDoubles(String source, char c) {
        if (source != null) {
            StringBuilder _result = new StringBuilder();
            for (int _i = 0; _i < source.length(); _i++) {
                char _sourceChar = source.charAt(_i);
                // A character is dropped only when it is c and the character before it is c too,
                // so "a--b" becomes "a-b" while other repeated characters stay.
                if (_i == 0 ||
                        _sourceChar != c ||
                        (_sourceChar == c && _sourceChar != source.charAt(_i - 1))) {
                    _result.append(_sourceChar);
                }
            }
            return _result.toString();
        } else {
            return (source != null ? source : "");
        }
    }

    /**
     * Strips a leading "is" or "get" from the name
     */
    private static String removeIsOrGet(final String name) {
        // "is" is checked first, so a name like "isolate" has "is" removed as well.
        if (startsWith(name, "is")) {
            return name.substring(2);
        } else if (startsWith(name, "get")) {
            return name.substring(3);
        } else {
            return name;
        }
    }

    /**
     * Removes the Protocol, everything up to and including "://", from an URL.
     */
    public static String removeProtocol(String url) {
        if (url != null) {
            int _idx = url.indexOf("://");
            if (_idx >= 0) {
                return url.substring(_idx + 3);
            }
        }
        return url != null ? url : "";
    }

    /**
     * Repeats a string
     *
     * @param s      - String to repeat
     * @param repeat - Number of repeats
     * @return String with repeated s, or null if s is null or repeat is not positive
     */
    public static String repeat(String s, int repeat) {
        if (s != null && repeat > 0) {
            StringBuilder _repeat = new StringBuilder();
            for (int _i = 0; _i < repeat; _i++) {
                _repeat.append(s);
            }
            return _repeat.toString();
        }
        // This returns null, unlike most methods here, which return "" for null input.
        return null;
    }

    /**
     * Replaces all characters in source given in the from String with the characters at the same position in the to
     * String. If to is empty, the characters are removed.
     *
     * @param source - Source string containing replacing characters
     * @param from   - String with replacing characters
     * @param to     - String with replace characters
     * @return String with replaced characters
     */
    public static String replace(String source, String from, String to) {
        if (source != null && from != null && to != null &&
                from.length() > 0 && (from.length() == to.length() || to.length() == 0)) {
            StringBuilder _result = new StringBuilder();
            for (int _i = 0; _i < source.length(); _i++) {
                boolean _processed = false;
                for (int _k = 0; _k < from.length() && !_processed; _k++) {
                    // The inner loop's _k is not used; the first match found by indexOf decides,
                    // so a character listed twice in from always maps to its first position.
                    int _idx = from.indexOf(source.charAt(_i));
                    if (_idx >= 0) {
                        _processed = true;
                        if (to.length() > 0) {
                            _result.append(to.charAt(_idx));
                        }
                    }
                }
                if (!_processed) {
                    _result.append(source.charAt(_i));
                }
            }
            return _result.toString();
        } else {
            return (source != null ? source : "");
        }
    }

    /**
     * Replaces placeholders in the format ${calendar:pattern} in the source text with the calendar formatted by the
     * date pattern
     *
     * @param source
     * @param calendar
     * @param locale
     */
    public static String replaceCalendarPlaceholders(String source, Calendar calendar, Locale locale) {
        if (source != null && calendar != null) {
            StringBuffer _formattedText = new StringBuffer();
            // The reluctant group stops at the first "}", so a date pattern cannot contain "}";
            // the pattern text is passed to SimpleDateFormat as it is, and an invalid pattern
            // throws IllegalArgumentException.
            Pattern _externalLinkPattern = Pattern.compile("(\\$\\{calendar:)([\\p{Punct}\\p{Alnum}]+?)(\\})", Pattern.CASE_INSENSITIVE);
            Matcher _m = _externalLinkPattern.matcher(source);
            while (_m.find()) {
                SimpleDateFormat _dateFormat = new SimpleDateFormat(_m.group(2), locale == null ? Locale.getDefault() : locale);
                // The formatted date is used as a regex replacement, so a "$" or "\" in it would
                // be read as a group reference or an escape.
                _m.appendReplacement(_formattedText, _dateFormat.format(calendar.getTime()));
            }
            _m.appendTail(_formattedText);
            return _formattedText.toString();
        } else {
            return (source != null ? source : "");
        }
    }

    /**
     * Replaces whitespace characters with underscore "_".
     */
    public static String replaceWhiteSpace(String s) {
        if (s != null) {
            StringBuilder _replace = new StringBuilder(s);
            // The length never changes because each character is replaced by exactly one, so
            // indices stay valid.
            for (int _i = 0; _i < _replace.length(); _i++) {
                if (Character.isWhitespace(_replace.charAt(_i))) {
                    _replace.replace(_i, _i + 1, "_");
                }
            }
            return _replace.toString();
        }
        return "";
    }

    /**
     * Leaves all characters in retain, removes all other characters from source
     *
     * @param source - String containing characters to retain
     * @param retain - Retain String
     * @return String
     */
    public static String retain(String source, String retain) {
        StringBuilder _result = new StringBuilder();
        if (source != null && retain != null) {
            for (int _i = 0; _i < source.length(); _i++) {
                if (retain.indexOf(source.charAt(_i)) >= 0) {
                    _result.append(source.charAt(_i));
                }
            }
            return _result.toString();
        }
        return (source != null ? source : "");
    }

    /**
     * Right trims a string
     *
     * @param s Source string
     * @return Right trimmed string
     */
    public static String rightTrim(String s) {
        if (s != null) {
            int i = s.length() - 1;
            while (i >= 0 && s.charAt(i) == ' ') {
                i--;
            }
            if (i >= 0) {
                s = s.substring(0, i + 1);
            } else {
                s = "";
            }
        }
        return (s != null ? s : "");
    }

    /**
     * Right WhiteSpace trims a string
     *
     * @param s Source string
     * @return Right trimmed string
     */
    public static String rightTrimWhiteSpace(String s) {
        if (s != null) {
            int i = s.length() - 1;
            while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
                i--;
            }
            if (i >= 0) {
                s = s.substring(0, i + 1);
            } else {
                s = "";
            }
        }
        return (s != null ? s : "");
    }

    /**
     * Formats the size to a String according to arguments
     *
     * @param size   Value to format
     * @param unit   Unit of the value
     * @param locale Locale of the String
     * @return String
     */
    public static String sizeString(final Number size, final SizeUnit unit, final Locale locale) {
        StringBuilder _result = new StringBuilder();
        // create the String with the given unit of the attribute size
        _result.append(toString(size, locale));
        if (unit != null) {
            _result.append(" ");
            // The enum name itself is printed, so the unit text is not localized.
            _result.append(unit);
        }
        return _result.toString();
    }

    /**
     * Formats the size to a String according to arguments
     *
     * @param size   Value to format
     * @param unit   Unit of the value
     * @param locale Locale of the String
     * @return String
     */
    public static String sizeStringAdaptUnit(final Number size, final SizeUnit unit, final Locale locale) {
        StringBuilder _result = new StringBuilder();
        Number _adaptedSize = size;
        SizeUnit _adaptedUnit = unit;
        // adapt size to comfortable unit
        if (size != null && unit != null) {
            // adapt ascending from small to higher units
            _adaptedUnit = unit;
            // BYTE is always converted to KB, even for small values, so 500 bytes show as "0.5
            // KB".
            if (_adaptedUnit.equals(SizeUnit.BYTE)) {
                _adaptedSize = _adaptedSize.doubleValue() / 1000;
                _adaptedUnit = SizeUnit.KB;
            }
            // Units step by 1000, not 1024, e.g. 2,500,000 KB becomes 2,500 MB and then 2.5 GB.
            if (_adaptedUnit.equals(SizeUnit.KB) && _adaptedSize.doubleValue() > 1000) {
                _adaptedSize = _adaptedSize.doubleValue() / 1000;
                _adaptedUnit = SizeUnit.MB;
            }
            if (_adaptedUnit.equals(SizeUnit.MB) && _adaptedSize.doubleValue() > 1000) {
                _adaptedSize = _adaptedSize.doubleValue() / 1000;
                _adaptedUnit = SizeUnit.GB;
            }
        }
        // create the String with the comfortable unit of the attribute size
        _result.append(toString(_adaptedSize, locale));
        if (_adaptedUnit != null) {
            _result.append(" ");
            _result.append(_adaptedUnit);
        }
        return _result.toString();
    }

    /**
     * Return true if s starts with string start
     */
    public static boolean startsWith(String s, String start) {
        if (s != null && start != null) {
            return s.startsWith(start);
        }
        return false;
    }

    /**
     * Returns true if name starts with 'is' or 'get'
     */
    private static boolean startsWithIsOrGet(final String name) {
        if (startsWith(name, "is") || startsWith(name, "get")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries to parse an numeric value from the string according to the given locale. If the straight forward conversion is unsuccessful a substring is formed
     * pulling out what seems to be a number up to the first space character and makes a second try to convert. If the conversion is still unsuccessful an {@link
     * IllegalArgumentException} is thrown. If <code>numberClass</code> is not assignable to one of the host Numbers <code>null</code> is returned.
     *
     * @param <T>
     * @param value
     * @param numberClass
     * @param locale
     * @return Number value
     * @throws IllegalArgumentException if not successful
     */
    @SuppressWarnings("unchecked")
    public static <T extends Number> T toNumber(String value, Class<T> numberClass, final Locale locale) throws IllegalArgumentException {
        Arg.notNull(numberClass, "numberClass");
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        Number number = null;
        // Null, empty or blank text returns null instead of throwing.
        if (isNotEmpty(value)) {
            try {
                // NumberFormat.parse stops at the first unparsable character, so "12abc" already
                // gives 12 here; the retry handles values whose start alone does not parse.
                number = format.parse(value);
            } catch (Throwable t) {
                // second try: search space as delimiter
                int _idx = value.indexOf(' ');
                // An index of 0 means the value starts with a space, so no leading part is left to
                // retry on and the value is rejected.
                if (_idx > 0) {
                    value = value.substring(0, _idx);
                } else {
                    throw new IllegalArgumentException();
                }
                try {
                    number = format.parse(value);
                } catch (Throwable _e) {
                    throw new IllegalArgumentException();
                }
            }
            // Number.class gets the parsed value as it is; otherwise only the first type the
            // requested class can take is returned, in the order Byte, Short, Integer, Long,
            // Float, Double, and BigDecimal falls through to null.
            if (numberClass == Number.class) return (T) number;
            if (numberClass.isAssignableFrom(Byte.class)) return (T) new Byte(number.byteValue());
            if (numberClass.isAssignableFrom(Short.class)) return (T) new Short(number.shortValue());
            if (numberClass.isAssignableFrom(Integer.class)) return (T) new Integer(number.intValue());
            if (numberClass.isAssignableFrom(Long.class)) return (T) new Long(number.longValue());
            if (numberClass.isAssignableFrom(Float.class)) return (T) new Float(number.floatValue());
            if (numberClass.isAssignableFrom(Double.class)) return (T) new Double(number.doubleValue());
        }
        return null;
    }

    /**
     * Like {@link #toNumber(String, Class, Locale)}, but returns <code>null</code> instead of throwing an exception if
     * the conversion is unsuccessful.
     *
     * @param <T>
     * @param value
     * @param numberClass
     * @param locale
     * @return Number value or <code>null</code>
     */
    public static <T extends Number> T toNumberSilent(String value, Class<T> numberClass, final Locale locale) {
        try {
            // Any failure, including a null numberClass, gives null instead of an exception.
            return toNumber(value, numberClass, locale);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Formats number to a locale specific representation
     *
     * @param number            Number value
     * @param maxFractionDigits Number of digits after comma
     * @param minFractionDigits Number of min digits after comma
     * @param grouping          1000 separator and more
     * @param divide            Divides the number by tens, hundreds, thousands and so on and appends the localized unit key.
     * @param locale            Locale of number format
     * @return String representation of Number
     */
    public static String toString(Number number, int maxFractionDigits, int minFractionDigits, boolean grouping, Divide divide, Locale locale) {
        if (number != null) {
            NumberFormat _format = NumberFormat.getNumberInstance(locale);
            _format.setMaximumFractionDigits(maxFractionDigits);
            _format.setMinimumFractionDigits(minFractionDigits);
            _format.setGroupingUsed(grouping);
            if (divide != null) {
                switch (divide) {
                    case TENS:
                        number = Numbers.divide(number, 10);
                        break;
                    case HUNDREDS:
                        number = Numbers.divide(number, 100);
                        break;
                    case THOUSANDS:
                        number = Numbers.divide(number, 1000);
                        break;
                    case TENTHOUSANDS:
                        number = Numbers.divide(number, 10000);
                        break;
                    case HUNDREDTHOUSANDS:
                        number = Numbers.divide(number, 100000);
                        break;
                    case BILLIONS:
                        // BILLIONS divides by 1,000,000, not by 10^9.
                        number = Numbers.divide(number, 1000000);
                }
            }
            String result = _format.format(number);
            if (divide != null) {
                // The localized suffix is appended directly with no space between number and unit.
                result = result + PropertyResource.getString(StringUtils.class, locale, divide.name());
            }
            return result;
        }
        return "";
    }

    /**
     * Formats number to a locale specific representation
     *
     * @param number            Number value
     * @param maxFractionDigits Number of digits after comma
     * @param minFractionDigits Number of min digits after comma
     * @param grouping          1000 separator and more
     * @param locale            Locale of number format
     * @return String representation of Number
     */
    public static String toString(Number number, int maxFractionDigits, int minFractionDigits, boolean grouping, Locale locale) {
        return toString(number, maxFractionDigits, minFractionDigits, grouping, null, locale);
    }

    /**
     * Returns string representation of the object's state
     *
     * @param object
     * @return String
     */
    public static String toString(Object object) {
        return toString(object, null);
    }

    /**
     * Returns string representation of the object's state
     *
     * @param object - Object
     * @return String
     */
    public static String toString(Object object, Locale locale) {
        return toString(object, locale, null);
    }

    /**
     * Returns string representation of the object's state
     *
     * @param object        The object.
     * @param listDelimiter The delimiter used between lists
     * @return String
     */
    public static String toString(Object object, Locale locale, String listDelimiter) {
        Locale _locale = locale != null ? locale : Locale.getDefault();
        listDelimiter = listDelimiter != null ? listDelimiter : ", ";
        if (object != null && object.getClass().isArray()) {
            StringBuilder _s = new StringBuilder();
            // Primitive arrays such as int[] are copied into an Object array first.
            Object[] _array = ArrayUtils.toObjectArray(object);
            int _length = ArrayUtils.length(_array);
            for (int _i = 0; _i < _length; _i++) {
                _s.append(toString(ArrayUtils.get(_array, _i), locale, listDelimiter));
                if (_i < _length - 1) {
                    _s.append(listDelimiter);
                }
            }
            if (_s.length() > 0) {
                // definitely line breaks at the end if list delimiter is new line or it contains a break and the list
                // not ends with one
                if (isEqual("\n", listDelimiter) ||
                        ((_s.indexOf("\n") >= 0) && (_s.lastIndexOf("\n") != _s.length() - 1))) {
                    _s.append('\n');
                }
            }
            return _s.toString();
        } else {
            if (object != null && object instanceof Iterable) {
                Iterator<?> _it = ((Iterable<?>) object).iterator();
                StringBuilder _s = new StringBuilder();
                while (_it.hasNext()) {
                    // Iterable elements use the one-argument toString, so the locale and list
                    // delimiter are not passed to nested values, unlike the array branch.
                    _s.append(toString(_it.next()));
                    if (_it.hasNext()) {
                        _s.append(listDelimiter);
                    }
                }
                if (_s.length() > 0) {
                    // definitely line breaks at the end if list delimiter is new line or it contains a break and the list
                    // not ends with one
                    if (isEqual("\n", listDelimiter) ||
                            ((_s.indexOf("\n") >= 0) && (_s.lastIndexOf("\n") != _s.length() - 1))) {
                        _s.append('\n');
                    }
                }
                return _s.toString();
            } else {
                if (object != null) {
                    if (object instanceof Calendar) {
                        return CalendarFormatter.format(((Calendar) object), TimeZone.getDefault(), locale);
                    } else {
                        if (object instanceof Date) {
                            return CalendarFormatter.format(CalendarNormalizer.createCalendar(((Date) object)), TimeZone.getDefault(), locale);
                        } else {
                            if (object instanceof Number) {
                                // Numbers are formatted with up to 2 fraction digits and no
                                // grouping, e.g. 1234.567 gives "1234.57" in an English locale.
                                return toString(((Number) object), 2, 0, false, _locale);
                            }
                        }
                    }
                }
                return (object != null ? object.toString() : "");
            }
        }
    }

    /**
     * A String Map containing all names of bean properties determined by method names and their values. Method names
     * must start with "is" or "get", which is removed for the property name. Methods annotated with any of the
     * given annotations are ignored.
     *
     * @param object            Object to be put in the map.
     * @param locale            The Locale for number and date formatting.
     * @param listDelimiter     The delimiter used for lists.
     * @param ignoreAnnotations Methods annotated with one of the following annotations are ignored
     * @return A String Map containing all names of bean properties determined by method names and their values.
     */
    public static Map<String, String> toStringMap(Object object, Locale locale, String listDelimiter, Class<?>... ignoreAnnotations) {
        Arg.notNull(object, "object");
        locale = locale == null ? Locale.getDefault() : locale;
        Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        Method[] methods = object.getClass().getMethods();
        for (Method m : methods) {
            // getMethods includes the public methods inherited from Object, so getClass passes
            // this filter and appears under the key "Class".
            if ((!m.getReturnType().equals(void.class)) && m.getParameterTypes().length == 0 && startsWithIsOrGet(m.getName()) &&
                    !isAnnotationPresent(object.getClass(), m, ignoreAnnotations)) {
                try {
                    // The TreeMap is case-insensitive, so a getter and an is-method giving the
                    // same property name, e.g. "getActive" and "isActive", overwrite each other
                    // and only the last one invoked is kept.
                    map.put(removeIsOrGet(m.getName()), toString(m.invoke(object), locale, listDelimiter));
                } catch (Throwable e) {
                    logger.error("Failure on method invocation", e);
                }
            }
        }
        return map;
    }

    /**
     * Transforms a string to a parameter in an http request.
     */
    public static String transformToUrlParam(String source) {
        if (source != null) {
            // Both strings must stay equally long, since replace maps by position; a length
            // mismatch makes replace return the source unchanged.
            String _s = replace(source, " /ÄÖÜäöüß", "--AOUaous");
            // An empty "to" string makes replace drop these characters instead of mapping them.
            _s = replace(_s, "&;#", "");
            _s = retain(_s, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ$-_.+!*'(),");
            // Doubles are collapsed last, because the space and slash replacements above can put
            // several "-" next to each other, e.g. "a / b" gives "a---b" and then "a-b".
            _s = removeDoubles(_s, '-');
            return _s;
        } else {
            return (source != null ? source : "");
        }
    }

    /**
     * Trims all control characters < 32 from a string s
     *
     * @param s the string
     * @return the String without control characters
     */
    public static String trimControlCharacters(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder _s = new StringBuilder();
        int _i = 0;
        int _l = s.length();
        char _c;
        while (_i < _l) {
            _c = s.charAt(_i);
            // Only characters below 32 are dropped; DEL (127) and other non-ASCII control
            // characters pass through.
            if (_c >= 32) {
                _s.append(_c);
            }
            _i++;
        }
        return _s.toString();
    }

    /**
     * Trims all carriage returns and line breaks from a string.<br/>
     * Line breaks are replaced by a space ' ' character.
     */
    public static String trimCrLf(String source) {
        if (source != null) {
            String _crTrim = source.replaceAll("\r", "");
            // CR is removed before LF is replaced, so a CR LF pair yields one space rather than
            // two.
            return _crTrim.replaceAll("\n", " ");
        } else {
            return "";
        }
    }

    /**
     * Right and Left WhiteSpace Trims a string
     *
     * @param s Source string
     * @return Trimmed string
     */
    public static String trimWhiteSpace(String s) {
        return leftTrimWhiteSpace(rightTrimWhiteSpace(s));
    }

    /**
     * Unifies strings in a list. Every repeated occurrence of a string gets its occurrence number appended. For example
     * the list &lt;a, b, a, c, a, b&gt; will result in <br/>
     * &lt;a, b, a (2), c, a (3), b (2)&gt;
     *
     * @param stringlist List of strings.
     */
    public static void unify(List<String> stringlist) {
        if (stringlist != null && !stringlist.isEmpty()) {
            int _occurrs;
            for (int _i = 0; _i < stringlist.size(); _i++) {
                String _current = stringlist.get(_i);
                _occurrs = 1;
                for (int _k = _i + 1; _k < stringlist.size(); _k++) {
                    String _compare = stringlist.get(_k);
                    // isDifferent treats two nulls as equal, so repeated nulls are numbered too
                    // and become the text "null (2)".
                    if (!isDifferent(_current, _compare)) {
                        _occurrs++;
                        // Entries matched later are renamed in place, so on the outer loop's later
                        // visit to them they no longer equal the original and are not counted
                        // twice. Example: <a, a, a> becomes <a, a (2), a (3)>.
                        stringlist.set(_k, _compare + " (" + _occurrs + ")");
                    }
                }
            }
        }
    }

    /**
     * Forces the line length of a string to a max number of characters. Lines longer than limit are split at word
     * boundaries into continuation lines; every line is terminated by CR LF.
     *
     * @param source Source string
     * @param limit  Maximum line length
     * @return Formatted string
     */
    public static String formatWithLineLimit(String source, int limit) {
        if (limit > 0 && source != null) {
            StringBuilder result = new StringBuilder();
            // The reader buffer size only tunes buffering; readLine splits on CR, LF and CR LF
            // alike, so all input line endings are normalised to CR LF in the result.
            BufferedReader reader = new BufferedReader(new StringReader(source), limit);
            String currentLine = null;
            try {
                while ((currentLine = reader.readLine()) != null) {
                    // The inner loop repeats until the rest of the line fits, so one long input
                    // line can yield several output lines, each ending with CR LF.
                    while (currentLine.length() > limit) {
                        String wordString = getEntireWords(currentLine, limit);
                        result.append(wordString);
                        result.append(NEWLINE);
                        // The remainder is trimmed so the continuation line does not start with
                        // the separator that ended the previous chunk; this also guarantees
                        // progress, since each pass removes at least one character.
                        currentLine = trimWhiteSpace(currentLine.substring(wordString.length()));
                    }
                    result.append(trimWhiteSpace(currentLine));
                    result.append(NEWLINE);
                }
                reader.close();
            } catch (IOException e) {
                logger.error("Failure reading line", e);
            }
            return result.toString();
        } else {
            return source;
        }
    }

    /**
     * Returns a string of whole words only. For example, entire words in
     * <br />
     * <br />
     * "Marmelade auf der Packung" <br />
     * with limit 5 will be "Marme"<br />
     * with limit 10 will be "Marmelade"<br />
     * The end could also be formed by special characters like newline and tab.<br />
     *
     * @param s     Original line
     * @param limit The maximum string length from the beginning
     * @return String all entire words
     */
    public static String getEntireWords(String s, int limit) {
        if (limit > 0 && s != null) {
            int pos;
            // lastIndexOf with fromIndex limit also finds a separator at index limit itself, so a
            // line of exactly limit characters followed by a space keeps its whole word.
            int tab = s.lastIndexOf('\t', limit);
            int space = s.lastIndexOf(' ', limit);
            pos = Numbers.maxInt(tab, space);
            int rn = s.lastIndexOf(NEWLINE, limit);
            int n = s.lastIndexOf('\n', limit);
            // When the last "\n" belongs to a CR LF pair, the cut goes before the CR so the pair
            // stays together; otherwise the later of both wins.
            if (rn == n - 1) {
                pos = Numbers.maxInt(pos, rn);
            } else {
                pos = Numbers.maxInt(pos, rn, n);
            }
            // No separator within the first limit characters: the word is cut hard at limit, e.g.
            // "Marmelade auf" with limit 5 gives "Marme".
            if (pos < 0) {
                return s.substring(0, limit);
            } else if (pos == 0) {
                return s.substring(1, limit);
            } else {
                return s.substring(0, pos);
            }
        } else {
            return s;
        }
    }
}
