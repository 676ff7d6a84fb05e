package dlab.util.text;

import dlab.util.arg.Arg;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Comparison for named values.
 * The name and diff is serialized when mapped to JSON.
 */
public class NamedDiff extends TreeMap<String, Object> implements Map<String, Object>,
    Serializable, Comparable<NamedDiff>
{
    /**
     * Serial id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Diff key.
     */
    public static final String DIFF_KEY = "diff";

    /**
     * Name key.
     */
    public static final String NAME_KEY = "n";

    /**
     * Diff.
     */
    private transient List<DiffMatchPatch.Diff> diff;

    /**
     * First string.
     */
    private String first;

    /**
     * Second string.
     */
    private String second;

    /**
     * Constructor.
     */
    public NamedDiff()
    {
    }

    /**
     * Constructor with diff.
     * @param name Name.
     * @param first First string.
     * @param second Second string.
     */
    public NamedDiff(String name, String first, String second)
    {
        setName(name);
        setFirst(first);
        setSecond(second);
    }

    @Override
    public int compareTo(NamedDiff diff)
    {
        return getName().compareTo(diff.getName());
    }

    /**
     * Diff two lines using word level comparison, falls back to line level comparison
     * when no equal part other than a single space is found.
     * @param dmp Context.
     * @param first First line.
     * @param second Second line.
     * @return Diff.
     */
    private List<DiffMatchPatch.Diff> diffTwoLines(DiffMatchPatch dmp, String first, String second)
    {
        // If no equal part other than a single space exists, the word diff is dropped for a line
        // diff.
        List<DiffMatchPatch.Diff> diff = dmp.diffMainAtWordLevel(first, second);
        for (DiffMatchPatch.Diff d : diff)
        {
            if (DiffMatchPatch.DiffOperation.EQUAL.equals(d.getOperation()))
            {
                // An equal segment of exactly " " does not count as a shared part.
                if (StringUtils.isDifferent(" ", d.getText()))
                {
                    return diff;
                }
            }
        }
        return dmp.diffMainAtLineLevel(first, second);
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality uses only the name. A non-NamedDiff argument throws ClassCastException.
        return getName().equals(((NamedDiff)o).getName());
    }

    /**
     * Returns diff.
     * @return Diff.
     */
    public List<DiffMatchPatch.Diff> getDiff()
    {
        // The diff is cached until one of the setters clears it.
        if (diff != null)
        {
            return diff;
        }
        DiffMatchPatch dmp = new DiffMatchPatch();
        boolean multiLine = false;
        if (hasMultipleLines(first) || hasMultipleLines(second))
        {
            multiLine = true;
        }

        if (multiLine)
        {
            // In multi-line mode, equal lines are dropped so only changed lines remain.
            diff = dmp.diffMainAtLineLevel(first, second);
            // Remove equal entries.
            for (Iterator<DiffMatchPatch.Diff> i = diff.iterator(); i.hasNext();)
            {
                DiffMatchPatch.Diff d = i.next();
                if (d.getOperation().equals(DiffMatchPatch.DiffOperation.EQUAL))
                {
                    i.remove();
                }
            }

            // Got 2 diffs. One is inserted another is deleted.
            // Make one diff where some lines might be deleted some inserted.
            if (diff.size() == 2
                && diff.get(0).getOperation().equals(DiffMatchPatch.DiffOperation.DELETE)
                && diff.get(1).getOperation().equals(DiffMatchPatch.DiffOperation.INSERT))
            {
                // With exactly one deleted and one inserted block, those two texts are diffed
                // again at word level for finer output.
                diff = diffTwoLines(dmp, diff.get(0).getText(), diff.get(1).getText());
            }
        }
        else
        {
            diff = diffTwoLines(dmp, first, second);
        }
        // The diff is stored in the map itself, so it is serialized together with the name.
        put(DIFF_KEY, diff);
        return diff;
    }

    /**
     * Returns the first string.
     * @return The first string.
     */
    public String getFirst()
    {
        return first;
    }

    /**
     * Returns name.
     * @return Name.
     */
    public String getName()
    {
        return (String)get(NAME_KEY);
    }

    /**
     * Returns the second string.
     * @return The second string.
     */
    public String getSecond()
    {
        return second;
    }

    /**
     * Returns if string has multiple lines.
     * @param s String to check.
     * @return True if has multiple lines.
     */
    public boolean hasMultipleLines(String s)
    {
        if (s != null)
        {
            // Either CR or LF counts, so CRLF and lone CR text are both treated as multi-line.
            if (s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this entry is different.
     * @return True if different.
     */
    public boolean isDifferent()
    {
        // This computes and caches the diff as a side effect, and also puts it in the map.
        for (DiffMatchPatch.Diff d : getDiff())
        {
            if (!d.getOperation().equals(DiffMatchPatch.DiffOperation.EQUAL))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the first string.
     * @param first String.
     */
    public void setFirst(String first)
    {
        diff = null;
        this.first = first;
    }

    /**
     * Sets name.
     * @param name Name.
     */
    public void setName(String name)
    {
        Arg.notEmpty(name, "name");
        // Every setter clears the cached diff so the next getDiff recomputes it.
        diff = null;
        put(NAME_KEY, name);
    }

    /**
     * Sets the second string.
     * @param second Second string.
     */
    public void setSecond(String second)
    {
        diff = null;
        this.second = second;
    }
}
