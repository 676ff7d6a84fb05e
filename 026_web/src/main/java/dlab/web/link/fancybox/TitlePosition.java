/*
 * Maps each title placement to the type string passed to the title helper, e.g. InsideOver gives
 * 'over'.
 */
package dlab.web.link.fancybox;

public enum TitlePosition
{
	InsideFrame("inside"), InsideOver("over"), OutsideFrame("outside");

	private final String	value;

	TitlePosition(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
