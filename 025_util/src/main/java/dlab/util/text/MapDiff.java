package dlab.util.text;

import dlab.util.arg.Arg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides diff between two maps.
 */
public class MapDiff
{
    /**
     * Returns diff content by comparing string maps.
     * @param first First map.
     * @param second Second map.
     * @return Diffs of the entries which differ.
     */
    public static Collection<Map<String, Object>> diff(Map<String, String> first, Map<String, String> second)
    {
        Arg.notNull(first, "first");
        Arg.notNull(second, "second");
        List<Map<String, Object>> diff = new ArrayList<Map<String, Object>>();
        // The union of keys means a key present in only one map is compared against null, which
        // toString turns into a string.
        Set<String> keys = new HashSet<String>(first.keySet());
        keys.addAll(second.keySet());
        for (String key : keys)
        {
            NamedDiff nd = new NamedDiff(key, StringUtils.toString(first.get(key)),
                StringUtils.toString(second.get(key)));
            // Only differing entries are kept; the order follows HashSet iteration.
            if (nd.isDifferent())
            {
                diff.add(nd);
            }
        }
        return diff;
    }
}
