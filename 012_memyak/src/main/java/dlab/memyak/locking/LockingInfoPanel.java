/*
 * Shows one label about the lock of its content. Visibility is recomputed from the content's lock
 * state on each configure, and a placeholder tag keeps the panel reachable by Ajax while it is
 * hidden.
 */
package dlab.memyak.locking;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.web.page.IVisibilityCalculator;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Tells who holds the lock of a content; shown only while the content is locked.
 */
public class LockingInfoPanel extends Panel implements IVisibilityCalculator {

	private static final long serialVersionUID = 1L;

	/**
	 * The text differs for an enduring lock.
	 */
	private class LockingInfoModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Chosen on each render, so the text follows the current kind of lock.
			String _key = getModelObject().isLockedEnduring() ? "lockingInfoEnduringText" : "lockingInfoText";
			// Resources are looked up through the panel, and the content model supplies the values
			// substituted into the text.
			return new StringResourceModel(_key, LockingInfoPanel.this, getDefaultModel()).getObject();
		}
	}

	public LockingInfoPanel(String id, IModel<? extends IGenericContent> content) {
		super(id, content);
		init();
	}

	public LockingInfoPanel(String id, IGenericContent content) {
		super(id, new Model<IGenericContent>(content));
		init();
	}

	private IGenericContent getModelObject() {
		return (IGenericContent) getDefaultModelObject();
	}

	private void init() {
		// Renders a placeholder while hidden, so an Ajax update can show the panel again.
		setOutputMarkupPlaceholderTag(true);
		add(new Label("lockingInfoText", new LockingInfoModel()));
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
		// onConfigure runs before each render, so visibility tracks a lock taken or released since
		// the last request.
		calculateVisibility();
	}

	public boolean calculateVisibility() {
		// Null content hides the panel as well.
		setVisibilityAllowed(getModelObject() != null && getModelObject().isLocked());
		return isVisibilityAllowed();
	}
}
