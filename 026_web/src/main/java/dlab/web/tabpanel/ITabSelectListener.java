package dlab.web.tabpanel;

import java.io.Serializable;

/**
 * If set on a new TabPanel, fires if a tab was clicked by a user. The selected
 * tab index is passed.
 * 
 */
public interface ITabSelectListener extends Serializable {

	/**
	 * Fired if a tab was clicked. Is only fired if selected tab is valid
	 * 
	 * @param index
	 *            index of the clicked tab
	 */
	public void onTabSelect(int index);

}
