package dlab.web.tabpanel;

import org.apache.wicket.extensions.markup.html.tabs.AbstractTab;
import org.apache.wicket.model.IModel;

/**
 * A tab with a title that carries the validity flag EditableTabPanel sets and reads; it is valid
 * until a validation says otherwise.
 */
public abstract class Tab extends AbstractTab implements IValidateableTab {
	private static final long serialVersionUID = 1L;

	/**
	 * A tab starts valid, so a tab never validated counts as valid.
	 */
	private boolean valid = true;

	/**
	 * @param title model of the tab's title
	 */
	public Tab(final IModel<String> title) {
		super(title);
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public void setValid(final boolean valid) {
		// This is a plain flag; nothing here checks it again.
		this.valid = valid;
	}
}
