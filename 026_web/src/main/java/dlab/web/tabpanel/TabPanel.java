package dlab.web.tabpanel;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.actions.AjaxMaskDecorator;
import dlab.web.behaviors.AccessKey;
import dlab.web.label.SmartLabel;

import java.util.Arrays;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.AjaxFallbackLink;
import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.extensions.markup.html.tabs.TabbedPanel;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.list.LoopItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * TabPanel that does not render invisible tabs and hides itself if none of its
 * tabs is visible.
 */
public class TabPanel extends TabbedPanel<ITab> implements
		IVisibilityCalculator {

	/**
	 * Access keys for the first nine tabs
	 */
	static final char[] ACCESS_KEYS = { '1', '2', '3', '4', '5', '6', '7', '8',
			'9' };

	private static final long serialVersionUID = 1L;

	private boolean generateAccessKeys = true;

	private boolean escapeTabTitleStrings = true;

	public TabPanel(String id, ITab... tabs) {
		this(id, Arrays.asList(tabs));
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            id
	 * @param tabs
	 *            list of tabs
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TabPanel(String id, List<? extends ITab> tabs) {
		// The selected tab starts at 0, the first tab in the list.
		super(id, (List) tabs, new Model<Integer>(0));

		init();
	}

	private void init() {
		// A placeholder tag is kept so the panel can be shown again by an Ajax update after
		// calculateVisibility() hid it.
		setOutputMarkupPlaceholderTag(true);
	}

	/**
	 * Calculates the visibility of this tabpanel and all visible childs, returns
	 * the visibility.
	 * 
	 * @return true if at least one tab is visible and visibility is allowed
	 */
	public boolean calculateVisibility() {
		// Hidden unless a visible tab is found; with no tabs or all tabs hidden the panel stays
		// hidden.
		setVisible(false);
		for (ITab _tab : getTabs()) {
			if (_tab.isVisible()) {
				// A visible tab only shows the panel if visibility is allowed, so a wrapper that
				// disallowed it keeps it hidden.
				setVisible(isVisibilityAllowed());
				break;
			}
		}
		return isVisible();
	}

	public boolean isEscapeTabTitleStrings() {
		return escapeTabTitleStrings;
	}

	public boolean isGenerateAccessKeys() {
		return generateAccessKeys;
	}

	/**
	 * Generates the link for a tab
	 * 
	 * @param index
	 *            The index of the tab the link should be generated for
	 * @return the link component for the tab
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected WebMarkupContainer newLink(String linkId, final int index) {

		WebMarkupContainer _result = new AjaxFallbackLink<Void>(linkId) {

			private static final long serialVersionUID = 1L;

			/**
			 * sets the selected tab
			 */
			@Override
			public void onClick(AjaxRequestTarget target) {
				setSelectedTab(index);

				// update tabpanel

				if (target != null) {
					target.add(TabPanel.this);
				}
				// Hook for subclasses; called for plain requests too, where target is null.
				onAjaxUpdate(target);
			}

			@Override
			protected void updateAjaxAttributes(
					AjaxRequestAttributes attributes) {
				attributes.getAjaxCallListeners().add(
						new AjaxMaskDecorator(getMarkupId(true), false));
				super.updateAjaxAttributes(attributes);
			}
		};

		// Tabs 0 to 8 get the keys 1 to 9; for example index 2 gets key 3.
		if (generateAccessKeys && index < TabPanel.ACCESS_KEYS.length) {
			char _accessKey = TabPanel.ACCESS_KEYS[index];
			_result.add(new AccessKey(_accessKey));
		}
		return _result;
	}

	/**
	 * Empty by default; target may be null when the link fell back to a normal request.
	 */
	protected void onAjaxUpdate(AjaxRequestTarget target) {
	}

	@Override
	protected LoopItem newTabContainer(final int tabIndex) {
		return new LoopItem(tabIndex) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean isVisible() {
				// Asks the tab itself on every render, so a tab that becomes hidden drops out
				// without rebuilding the panel.
				return getTabs().get(tabIndex).isVisible();
			}

			@Override
			protected void onComponentTag(final ComponentTag tag) {
				super.onComponentTag(tag);

				if (getIndex() == getSelectedTab()) {
					// Replaces any class already on the tab tag rather than appending to it.
					tag.put("class", "selected");
				}
			}

		};
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Component newTitle(String titleId, IModel<?> titleModel,
			int index) {
		SmartLabel _titleLabel = new SmartLabel(titleId,
				(IModel<String>) titleModel, newLink("tabId", index));
		// Read when the title is created, so changing the setting later only affects titles built
		// afterwards.
		_titleLabel.setEscapeModelStrings(isEscapeTabTitleStrings());
		return _titleLabel;
	}

	public void setEscapeTabTitleStrings(boolean escapeTabTitleStrings) {
		this.escapeTabTitleStrings = escapeTabTitleStrings;
	}

	public void setGenerateAccessKeys(boolean generateAccessKeys) {
		this.generateAccessKeys = generateAccessKeys;
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
		// Visibility is recomputed on every request, so tab visibility changes are picked up
		// before rendering.
		calculateVisibility();
	}

}
