package dlab.web.tagging;

import dlab.api.content.tagging.ITagging;
import dlab.util.text.StringUtils;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Hint;
import dlab.web.label.AjaxTextArea;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

/**
 * {@link TaggingTextArea} is a helper class that simplifies working with tags. The property "tagString" of the {@link ITagging} in the
 * provided {@link IModel} is used as the text area value.
 * 
 * @see ITagging
 * @see IModel
 */
public class TaggingTextArea extends AjaxTextArea {

	private class HintModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Unlike TaggingField there is no default: an unset or empty hint gives an empty
			// string.
			if (hint != null && (hint == null || !StringUtils.isEmpty(hint.getObject()))) {
				return hint.getObject();
			}
			return "";
		}
	}

	private static final long serialVersionUID = 1L;
	private IModel<String> hint;
	private IModel<ITagging> tagging;

	public TaggingTextArea(final String id, final IModel<ITagging> model) {
		// Edits write straight into the "tagString" property of the ITagging held by the model.
		super(id, new PropertyModel<String>(model, "tagString"));
		tagging = model;
		add(new Hint(new HintModel()));
		// The text area grows with its content through this behavior.
		add(new ExpandingTextAreaBehavior());
	}

	/**
	 * Returns the {@link ITagging} instance.
	 * 
	 * @return
	 * @see ITagging
	 */
	public ITagging getTagging() {
		return tagging.getObject();
	}

	@Override
	public boolean isAjaxUpdate() {
		return false;
	}

	/**
	 * Sets the hint.
	 * 
	 * @param hint
	 */
	public void setHint(final IModel<String> hint) {
		this.hint = hint;
	}

}
