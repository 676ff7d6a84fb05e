package dlab.util.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dlab.util.json.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DiffTest {

	private static String render(Object diff) {
		StringBuilder _s = new StringBuilder();
		// The diff is stored as an Object, so it is cast back to the list of parts.
		for (DiffMatchPatch.Diff _d : (List<DiffMatchPatch.Diff>) diff) {
			// Each part renders as its operation code with its text in brackets, for example
			// "E[the ]".
			_s.append(_d.getOperation().getCode()).append('[').append(_d.getText()).append(']');
		}
		return _s.toString();
	}

	@Test
	public void diffsChangedEntriesOfMaps() {
		Map<String, String> _first = new HashMap<String, String>();
		Map<String, String> _second = new HashMap<String, String>();
		_first.put("subject", "the quick brown fox");
		_second.put("subject", "the slow brown fox");
		_first.put("status", "open now");
		_second.put("status", "closed today");
		_first.put("body", "one\ntwo\nthree");
		_second.put("body", "one\n2\nthree");
		_first.put("same", "unchanged");
		_second.put("same", "unchanged");

		// Values are compared by key, and each changed key yields one named diff.
		Collection<Map<String, Object>> _diff = MapDiff.diff(_first, _second);
		Map<String, String> _rendered = new HashMap<String, String>();
		for (Map<String, Object> _nd : _diff) {
			_rendered.put((String) _nd.get(NamedDiff.NAME_KEY), render(_nd.get(NamedDiff.DIFF_KEY)));
		}
		// "same" is unchanged and yields no entry, so three of the four keys remain.
		assertEquals(3, _rendered.size());
		assertEquals("E[the ]D[quick]I[slow]E[ brown fox]", _rendered.get("subject"));
		// nothing but a space in common: the whole line counts as replaced
		assertEquals("D[open now]I[closed today]", _rendered.get("status"));
		// of several lines only the changed one is kept, diffed by words
		assertEquals("D[two]I[2]E[\n]", _rendered.get("body"));

		// the history stores each part by operation code and text
		String _json = JSON.toString(new ArrayList<Map<String, Object>>(_diff));
		assertTrue(_json, _json.contains("{\"o\":\"D\",\"t\":\"quick\"}"));
	}

	@Test
	public void separateChangedBlocksOfLinesAreNotDiffedAgainstEachOther() {
		// two deleted lines with an unchanged one between them stay two deletions
		assertEquals("D[two\n]D[four\n]", render(new NamedDiff("body", "one\ntwo\nthree\nfour\n", "one\nthree\n").getDiff()));
		// an inserted line before a later deleted one is no replacement of one by the other
		assertEquals("I[new\n]D[three\n]", render(new NamedDiff("body", "one\ntwo\nthree\n", "one\nnew\ntwo\n").getDiff()));
	}
}
