package dlab.web.tabpanel;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.text.StringUtils;

import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.markup.html.panel.Panel;

/**
 * A wrapper of tab panels. A simple tab panel just renders a tabbed panel.
 * This wrapper additionally puts the tab panel into a container carrying a
 * CSS class (see getTabPanelWrapperCssClass()).
 * 
 * Access keys are generated for the first tabs only, see TabPanel
 * (ACCESS_KEYS).
 */
public class WrappedTabPanel extends Panel implements IVisibilityCalculator {

	private static final long serialVersionUID = 1L;

	public static final String WRAPPED_TAB_PANEL_ID = "wrappedTabPanel";

	public static final String TAB_PANEL_WRAPPER_CSS_CLASS = "tabPanelWrapper";

	private TabPanel tabPanel;

	public WrappedTabPanel(String id, ITab... tabs) {
		super(id);
		// The id must match the wicket:id in the wrapper markup; createTabPanel() is overridable
		// and runs before subclass fields are set.
		add(tabPanel = createTabPanel(WRAPPED_TAB_PANEL_ID, tabs));
		init();
	}

	public WrappedTabPanel(String id, List<? extends ITab> tabs) {
		super(id);
		add(tabPanel = createTabPanel(WRAPPED_TAB_PANEL_ID, tabs));
		init();
	}

	private void init() {
		setOutputMarkupPlaceholderTag(true);
		String _wrapperClass = getTabPanelWrapperCssClass();
		// An override returning null or empty still gets the default class.
		if (StringUtils.isEmpty(_wrapperClass)) {
			_wrapperClass = TAB_PANEL_WRAPPER_CSS_CLASS;
		}
		// Replaces any class attribute already present on the wrapper tag.
		add(new AttributeModifier("class", _wrapperClass));
	}

	/**
	 * Calculates the visibility of this wrapped tabpanel and all visible childs,
	 * returns the visibility.
	 * 
	 * @return true if the wrapped tabpanel is visible
	 */
	public boolean calculateVisibility() {
		// Visibility of the wrapper follows the inner panel: hidden when it has no visible tab.
		setVisibilityAllowed(tabPanel.calculateVisibility());
		return isVisibilityAllowed();
	}

	public TabPanel createTabPanel(String id, ITab... tabs) {
		return new TabPanel(id, tabs);
	}

	public TabPanel createTabPanel(String id, List<? extends ITab> tabs) {
		return new TabPanel(id, tabs);
	}

	public int getSelectedTab() {
		return tabPanel.getSelectedTab();
	}

	public String getTabPanelWrapperCssClass() {
		return TAB_PANEL_WRAPPER_CSS_CLASS;
	}

	public void setSelectedTab(int index) {
		tabPanel.setSelectedTab(index);
	}

	public void setEscapeTabTitleStrings(boolean escape) {
		tabPanel.setEscapeTabTitleStrings(escape);
	}

}
