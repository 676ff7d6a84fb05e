package dlab.web.tagging;

import dlab.api.content.tagging.ITagging;
import dlab.util.text.StringUtils;
import dlab.web.behaviors.Hint;
import dlab.web.label.AjaxField;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * {@link TaggingField} is a helper class that simplifies working with tags. The property "tagString" of the {@link ITagging} in the
 * provided {@link IModel} is used as the field value.
 * 
 * @see ITagging
 * @see IModel
 */
public class TaggingField extends AjaxField<String> {

	private class HintModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (hint == null || (hint != null && StringUtils.isEmpty(hint.getObject()))) {
				// An unset or empty hint is replaced by the "taggingHint" resource, and that
				// replacement is stored in the field, so later calls reuse it unless setHint
				// changes it.
				hint = (IModel<String>) new StringResourceModel("taggingHint", TaggingField.this, null);
			}
			return hint.getObject();
		}

	}

	private static final long serialVersionUID = 1L;

	private IModel<String> hint;
	private IModel<ITagging> tagging;

	public TaggingField(final String id, final IModel<ITagging> model) {
		// The field value is bound to the "tagString" property, so edits write straight back into
		// the ITagging held by the model.
		super(id, new PropertyModel<String>(model, "tagString"));
		tagging = model;
		// The hint is read lazily through HintModel, so a hint set after construction still takes
		// effect.
		add(new Hint(new HintModel()));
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
	 * Sets the hint; if it is empty, a default hint is used.
	 * 
	 * @param hint
	 */
	public void setHint(final IModel<String> hint) {
		this.hint = hint;
	}

}
