package dlab.memyak.view.productbacklog;

import dlab.memyak.templating.View;
import dlab.memyak.view.ViewPanel;

/**
 * The product backlog view of the memyak.
 */
public class ProductBacklogView extends View {

	/**
	 * To make this serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The default constructor of this view template.
	 */
	public ProductBacklogView() {
		
		super();
		
		// The sort index places this view among the other views; 200 is its position value.
		setSortIndex(200);
	}

	public Class<? extends ViewPanel> getDisplayClass() {

		return ProductBacklogViewPanel.class;
	}
	
}
