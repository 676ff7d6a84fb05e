/*
 * Puts an EditableTabPanel inside a panel that carries a CSS class and passes tab selection and
 * visibility through to it. Each constructor builds the inner panel with createTabPanel under
 * WrappedTabPanel.WRAPPED_TAB_PANEL_ID, then init styles the wrapper.
 */
package dlab.web.tabpanel;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.text.StringUtils;

import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.panel.Panel;

/**
 * A wrapper of editable tab panels (@see WrappedTabPanel)
 * 
 * 
 */
public class WrappedEditableTabPanel extends Panel implements IVisibilityCalculator {

	private static final long serialVersionUID = 1L;

	private EditableTabPanel tabPanel;

	public WrappedEditableTabPanel(String id,ITabSelectListener tabSelectListener,
			IValidateableTab... tabs) {
		super(id);
		// createTabPanel can be overridden and runs inside the constructor, so a subclass override
		// sees its own fields still uninitialized.
		add(tabPanel = createTabPanel(WrappedTabPanel.WRAPPED_TAB_PANEL_ID,tabSelectListener, tabs));
		init();
	}

	public WrappedEditableTabPanel(String id, ITabSelectListener tabSelectListener, List<? extends IValidateableTab> tabs) {
		super(id);
		add(tabPanel = createTabPanel(WrappedTabPanel.WRAPPED_TAB_PANEL_ID,tabSelectListener, tabs));
		init();
	}

	private void init() {
		// The placeholder tag lets an Ajax update show this wrapper again after it was hidden.
		setOutputMarkupPlaceholderTag(true);
		String _wrapperClass = getTabPanelWrapperCssClass();
		// If an overriding getTabPanelWrapperCssClass returns an empty value, the default class is
		// used instead.
		if (StringUtils.isEmpty(_wrapperClass)) {
			_wrapperClass = WrappedTabPanel.TAB_PANEL_WRAPPER_CSS_CLASS;
		}
		add(new AttributeModifier("class", _wrapperClass));
	}

	public EditableTabPanel createTabPanel(String id, ITabSelectListener listener,
			IValidateableTab... tabs) {
		return new EditableTabPanel(id,listener, tabs);
	}

	public EditableTabPanel createTabPanel(String id, ITabSelectListener listener,
			List<? extends IValidateableTab> tabs) {
		return new EditableTabPanel(id,listener, tabs);
	}

	public String getTabPanelWrapperCssClass() {
		return WrappedTabPanel.TAB_PANEL_WRAPPER_CSS_CLASS;
	}

	public int getSelectedTab() {
		return tabPanel.getSelectedTab();
	}

	public void setSelectedTab(int index) {
		tabPanel.setSelectedTab(index);
	}

	/**
	 * Calculates the visibility of this wrapped tabpanel and all visible childs, returns
	 * the visibility.
	 * 
	 * @return true if the wrapped tabpanel is visible
	 */
	public boolean calculateVisibility() {
		// The inner panel reports false when none of its tabs is visible. Setting
		// visibilityAllowed from that result hides the whole wrapper, for example when all three
		// of three tabs are invisible.
		setVisibilityAllowed(tabPanel.calculateVisibility());
		return isVisibilityAllowed();
	}
}
