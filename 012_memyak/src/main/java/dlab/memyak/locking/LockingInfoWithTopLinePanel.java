package dlab.memyak.locking;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.dialog.TopLineSignal;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * Top line of the document pages: the signal of the session (e.g. who was notified) and the
 * locking information of the document.
 */
public class LockingInfoWithTopLinePanel extends Panel implements IVisibilityCalculator {

	private static final long serialVersionUID = 1L;

	private TopLineSignal topLineSignal;

	private LockingInfoPanel lockingInfo;

	public LockingInfoWithTopLinePanel(String id, IModel<? extends IGenericContent> content) {
		super(id, content);
		add(topLineSignal = new TopLineSignal("topLineSignal"));
		// Shares the content model, so the locking info reads the same content.
		add(lockingInfo = new LockingInfoPanel("lockingInfo", content));
	}

	/**
	 * The panel itself stays visible, so a signal sent by Ajax reaches its top line.
	 */
	public boolean calculateVisibility() {
		// Only the children change their visibility; this panel's own visibility is returned
		// unchanged.
		topLineSignal.calculateVisibility();
		lockingInfo.calculateVisibility();
		return isVisibilityAllowed();
	}
}
