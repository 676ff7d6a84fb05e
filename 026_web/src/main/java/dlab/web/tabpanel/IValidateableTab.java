package dlab.web.tabpanel;

import org.apache.wicket.extensions.markup.html.tabs.ITab;

/**
 * A tab that carries its own validity flag; EditableTabPanel sets it while validating and reads it
 * before letting the user leave the tab.
 */
public interface IValidateableTab extends ITab {
	
	/**
	 * Sets if Tab is valid
	 * @param valid
	 */
	public void setValid(boolean valid);
	
	/**
	 * returns if this tab contains valid data
	 * @return true if valid
	 */
	public boolean isValid();

}
