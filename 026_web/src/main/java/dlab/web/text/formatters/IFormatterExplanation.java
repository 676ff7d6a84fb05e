/*
 * Describes one formatting markup for display: its tag, usage and sample, plus a sort string;
 * explanations are comparable with each other.
 */
package dlab.web.text.formatters;

import java.io.Serializable;

public interface IFormatterExplanation extends Serializable, Comparable<IFormatterExplanation> {

	public String getSample();

	public String getSortString();

	public String getTag();

	public String getUsage();

	public void setSample(String sample);

	public void setTag(String tag);

	public void setUsage(String usage);

}
