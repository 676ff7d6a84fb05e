/*
 * Builds the HTML caption for a sortable column on every getObject call, so it follows ordering
 * changes without being reset. The label is wrapped and given a direction arrow only when this
 * property is the last key of the content's current ordering. A non-empty additional label is
 * added in its own div.
 */
package dlab.web.navigation.view;

import dlab.api.content.service.IOrderableContent;
import dlab.api.util.SortOrder;
import dlab.util.arg.Arg;
import dlab.util.collection.CollectionUtils;
import dlab.util.text.StringUtils;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class ViewCaptionModel extends Model<String> {

	private static final long serialVersionUID = 1L;

	private IModel<String> label;

	private String orderByProperty;

	private IOrderableContent orderableContent;

	public ViewCaptionModel(IModel<String> label, IOrderableContent orderableContent, String orderByProperty) {
		Arg.notNull(label, "label");
		Arg.notEmpty(orderByProperty, "orderByProperty");
		Arg.notNull(orderableContent, "orderableContent");
		this.label = label;
		this.orderByProperty = orderByProperty;
		this.orderableContent = orderableContent;
	}

	@Override
	public String getObject() {
		// label.getObject() must not return null, because the StringBuilder constructor throws on
		// null.
		StringBuilder enhancedLabel = new StringBuilder(label.getObject());

		String last = orderableContent.getOrdering() != null ? CollectionUtils.last(orderableContent.getOrdering().keySet()) : null;
		// With ordering keys (name, date), the "date" caption is marked and the "name" caption
		// stays plain.
		boolean isLast = StringUtils.isEqual(last, orderByProperty);
		if (isLast) {
			enhancedLabel.insert(0, "<div style=\"display:inline-block\">");

			if (orderableContent.getOrdering() != null && orderByProperty != null && orderableContent.getOrdering().containsKey(orderByProperty)) {
				SortOrder order = orderableContent.getOrdering().get(orderByProperty);
				// The wrapper is kept even when the order is null or is neither direction; only
				// the arrow is left out.
				if (order != null && order.equals(SortOrder.ASCENDING)) {
					enhancedLabel.append("<span class=\"sortedViewCaption\">⋀</span>");
				}
				else if (order != null && order.equals(SortOrder.DESCENDING)) {
					enhancedLabel.append("<span class=\"sortedViewCaption\">⋁</span>");
				}
			}

			enhancedLabel.append("</div>");
		}

		// Overridable hook. The text is appended as-is, not escaped.
		String additional = getAdditionalLabel();
		if (StringUtils.isNotEmpty(additional)) {
			enhancedLabel.append("<div class=\"additionalCaptionLabel\">");
			enhancedLabel.append(additional);
			enhancedLabel.append("</div>");
		}

		return enhancedLabel.toString();
	}

	public String getAdditionalLabel() {
		return null;
	}

}
