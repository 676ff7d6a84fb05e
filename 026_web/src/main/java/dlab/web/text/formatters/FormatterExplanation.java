/*
 * Holds tag, usage and sample text for one formatter syntax, as filled in by each formatter's
 * getExplanations, and sorts by a sort string fixed at construction.
 */
package dlab.web.text.formatters;

import dlab.util.arg.Arg;

public class FormatterExplanation implements IFormatterExplanation {
	private static final long serialVersionUID = 1L;
	private String tag;
	private String usage;
	private String sample;
	private String sortString;
	
	public FormatterExplanation(final String sortString) {
		// The sort string is checked with Arg.notEmpty, because compareTo calls methods on it.
		Arg.notEmpty(sortString, "sortString");
		this.sortString = sortString;
	}
	
	@Override
	public int compareTo(IFormatterExplanation formatter) {
		// Uses plain String order, so entries with the same sort string, such as the four "url"
		// explanations, compare as equal.
		return getSortString().compareTo(formatter.getSortString());
	}
	
	@Override
	public String getSample() {
		return sample;
	}

	@Override
	public String getSortString() {
		return sortString;
	}
	
	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public String getUsage() {
		return usage;
	}

	@Override
	public void setSample(String sample) {
		this.sample = sample;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public void setUsage(String usage) {
		this.usage = usage;
	}
}
