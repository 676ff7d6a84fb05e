package dlab.util.text;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Differences between two texts at word or line level, as a list of deleted, inserted and equal
 * parts that joined give the first (without the inserted parts) or the second text (without the
 * deleted parts).
 */
public class DiffMatchPatch
{
    /**
     * Kind of a part of a diff.
     */
    public enum DiffOperation
    {
        /**
         * These codes are what a serialized diff stores under OPERATION_KEY. Changing one makes
         * getOperation return null for diffs stored before.
         */
        DELETE("D"), INSERT("I"), EQUAL("E");

        private final String code;

        private DiffOperation(String code)
        {
            this.code = code;
        }

        /**
         * Returns the short code the diff is serialized with.
         * @return Code.
         */
        public String getCode()
        {
            return code;
        }
    }

    /**
     * One part of a diff. It is a map of its operation code ({@link #OPERATION_KEY}) and text
     * ({@link #TEXT_KEY}), so it is serialized as such when mapped to JSON.
     */
    public static class Diff extends LinkedHashMap<String, String>
    {
        /**
         * Serial id.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Operation key.
         */
        public static final String OPERATION_KEY = "o";

        /**
         * Text key.
         */
        public static final String TEXT_KEY = "t";

        /**
         * Constructor.
         * @param operation Operation.
         * @param text Text.
         */
        public Diff(DiffOperation operation, String text)
        {
            // LinkedHashMap keeps insertion order, so a part always serializes as operation, then
            // text.
            put(OPERATION_KEY, operation.getCode());
            put(TEXT_KEY, text);
        }

        /**
         * Returns the operation.
         * @return Operation.
         */
        public DiffOperation getOperation()
        {
            for (DiffOperation _o : DiffOperation.values())
            {
                if (_o.getCode().equals(get(OPERATION_KEY)))
                {
                    return _o;
                }
            }
            // An unknown or missing code gives null.
            return null;
        }

        /**
         * Returns the text.
         * @return Text.
         */
        public String getText()
        {
            return get(TEXT_KEY);
        }
    }

    /**
     * A word or a run of white space.
     */
    private static final Pattern WORD = Pattern.compile("\\s+|\\S+");

    /**
     * A line with its line break.
     */
    private static final Pattern LINE = Pattern.compile("[^\\r\\n]*(\\r\\n|\\r|\\n)|[^\\r\\n]+");

    /**
     * Diff of two texts compared line by line; each line keeps its line break.
     * @param first First text, null counts as empty.
     * @param second Second text, null counts as empty.
     * @return Diff.
     */
    public List<Diff> diffMainAtLineLevel(String first, String second)
    {
        // Each line token keeps its break. \r\n is one break, and a last line without a break is a
        // token too.
        return diff(split(first, LINE), split(second, LINE));
    }

    /**
     * Diff of two texts compared word by word; the white space between words is compared as parts
     * of its own.
     * @param first First text, null counts as empty.
     * @param second Second text, null counts as empty.
     * @return Diff.
     */
    public List<Diff> diffMainAtWordLevel(String first, String second)
    {
        // Each character is either white space or not, so the tokens joined give back the whole
        // text.
        return diff(split(first, WORD), split(second, WORD));
    }

    private static List<Diff> diff(List<String> first, List<String> second)
    {
        List<Diff> _diff = new ArrayList<Diff>();
        // true includes the EQUAL deltas. Without them, joining the parts would not rebuild either
        // text.
        for (AbstractDelta<String> _delta : DiffUtils.diff(first, second, true).getDeltas())
        {
            switch (_delta.getType())
            {
                case EQUAL:
                    add(_diff, DiffOperation.EQUAL, _delta.getSource().getLines());
                    break;
                case DELETE:
                    add(_diff, DiffOperation.DELETE, _delta.getSource().getLines());
                    break;
                case INSERT:
                    add(_diff, DiffOperation.INSERT, _delta.getTarget().getLines());
                    break;
                // A CHANGE becomes its deleted part followed by its inserted part, deletion first.
                default:
                    add(_diff, DiffOperation.DELETE, _delta.getSource().getLines());
                    add(_diff, DiffOperation.INSERT, _delta.getTarget().getLines());
            }
        }
        return _diff;
    }

    /**
     * Adds the joined tokens as a part, or to the last part if that has the same operation.
     */
    private static void add(List<Diff> diff, DiffOperation operation, List<String> tokens)
    {
        String _text = String.join("", tokens);
        // Empty token lists add nothing, so no part has empty text.
        if (_text.isEmpty())
        {
            return;
        }
        Diff _last = diff.isEmpty() ? null : diff.get(diff.size() - 1);
        // A part with the same operation as the last one is merged into it. For example, a
        // CHANGE's deletion merges with a DELETE that precedes it.
        if (_last != null && _last.getOperation() == operation)
        {
            _last.put(Diff.TEXT_KEY, _last.getText() + _text);
        }
        else
        {
            diff.add(new Diff(operation, _text));
        }
    }

    private static List<String> split(String text, Pattern pattern)
    {
        List<String> _tokens = new ArrayList<String>();
        // A null text gives no tokens, so it compares as empty.
        if (text != null)
        {
            Matcher _m = pattern.matcher(text);
            while (_m.find())
            {
                _tokens.add(_m.group());
            }
        }
        return _tokens;
    }
}
