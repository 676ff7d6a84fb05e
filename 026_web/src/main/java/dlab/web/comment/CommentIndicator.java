package dlab.web.comment;

import dlab.api.content.comment.ICommentContent;

import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Indicator for number of comments.
 * 
 * 
 */
public class CommentIndicator extends Panel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Builds the HREF link #commentCollector.
	 */
	private class HrefModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return "#commentCollector";
		}
	}
	
	private class LabelModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			
			// Counts above one use the plural key, exactly one uses the singular key, and zero or
			// a negative count uses the "none" key.
			if (CommentIndicator.this.getCommentCount() > 1) {
				return CommentIndicator.this.getString(
						"commentMultipleIndicatorLabel", //$NON-NLS-1$
						new Model<CommentIndicator>(CommentIndicator.this));
			} else if (CommentIndicator.this.getCommentCount() == 1) {
				return CommentIndicator.this.getString("commentIndicatorLabel", //$NON-NLS-1$
						new Model<CommentIndicator>(CommentIndicator.this));
			} else {
				return CommentIndicator.this.getString("commentNoneIndicatorLabel", //$NON-NLS-1$
						new Model<CommentIndicator>(CommentIndicator.this));
			}
		}
	}
	
	/**
	 * Indicates number of comments and anchors link to #commentCollector
	 */
	private ExternalLink indicatorAnchor;
	
	/**
	 * Creates a comment indicator panel and determines on model object, whether the indicator shall be visible.
	 * @param id
	 * @param model
	 */
	public CommentIndicator(String id,
			IModel<? extends ICommentContent> model) {
		super(id, model);
		
		this.indicatorAnchor = new ExternalLink("commentIndicatorAnchor", new HrefModel(), new LabelModel());

		this.add(this.indicatorAnchor);
	}

	public ICommentContent getModelObject() {
		return (ICommentContent) this.getDefaultModelObject();
	}
	
	/**
	 * Asks the comment content for the number of comments.
	 * @return  number of comments
	 */
	public int getCommentCount() {
		// A null model object counts as zero comments, so the anchor is hidden rather than
		// failing.
		return this.getModelObject() != null ? this.getModelObject().getNumberOfComments() : 0;
	}
	
	/**
	 * The indicator is only visible when at least one comment exists.
	 */
	@Override
	protected void onBeforeRender() {
		
		// Recomputed on each render so the anchor appears or disappears when the count changes
		// without the panel being rebuilt.
		this.indicatorAnchor.setVisibilityAllowed(this.getCommentCount() > 0);
		
		super.onBeforeRender();
	}
}
