/*
 * Serializable value holder for a heading's level, text and anchor. Its toString lists all three
 * through TextMessageMap.
 */
package dlab.web.text.formatters;

import dlab.util.text.TextMessageMap;

import java.io.Serializable;

public class HeadingDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/* member */
	private int level;
	private String heading;
	private String anchor;
	
	public String getAnchor() {
		return anchor;
	}
	
	public String getHeading() {
		return heading;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setAnchor(final String anchor) {
		this.anchor = anchor;
	}
	
	public void setHeading(final String heading) {
		this.heading = heading;
	}
	
	public void setLevel(final int level) {
		this.level = level;
	}
	
	@Override
	public String toString() {
		// level is an int, so an unset descriptor reports 0 here while heading and anchor report
		// null.
		TextMessageMap _log = new TextMessageMap();
		_log.add("level", level);
		_log.add("heading", heading);
		_log.add("anchor", anchor);
		return _log.toString();
	}
}
