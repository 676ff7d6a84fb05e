/*
 * A caption link that sorts an orderable content by the given properties. The last property is the
 * one whose direction is shown in the caption and toggled on click. A click either replaces the
 * ordering or flips that property's direction, then broadcasts a refresh event breadth-first from
 * the page with the Ajax target.
 */
package dlab.web.navigation.view;

import dlab.api.content.service.IOrderableContent;
import dlab.api.util.SortOrder;
import dlab.util.arg.Arg;
import dlab.util.comparing.Ordering;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.events.RefreshAjaxTargetEvent;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;

public class SortableCaptionLink extends IndicatingAjaxActionLink {

	private static final long serialVersionUID = 1L;

	private String[] orderByProperties;

	private IOrderableContent orderableContent;

	public SortableCaptionLink(String id, IModel<String> label, IOrderableContent orderableContent, String... orderByProperties) {
		super(id);

		Arg.notNull(orderByProperties, "orderByProperties");
		Arg.notNull(orderableContent, "orderableContent");

		this.orderByProperties = orderByProperties;
		this.orderableContent = orderableContent;

		setLabel(new ViewCaptionModel(label, orderableContent, lastProperty(orderByProperties)) {

			private static final long serialVersionUID = 1L;

			@Override
			public String getAdditionalLabel() {
				return SortableCaptionLink.this.getAdditionalLabel();
			}

		});

		// The caption model returns HTML markup, which must not be escaped.
		setEscapeModelStrings(false);
	}

	/**
	 * For ("name", "date") this returns "date". An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String lastProperty(final String[] properties) {
		if (properties != null) {
			return properties[properties.length - 1];
		}
		return null;
	}

	/**
	 * Hook read by the caption model; a non-empty result is added under the caption.
	 */
	public String getAdditionalLabel() {
		return null;
	}

	@Override
	public void onClick(AjaxRequestTarget target) {
		// If there is no ordering or the last property is not in it, a new Ordering over all
		// properties replaces the old one. Otherwise only that property's direction toggles:
		// ASCENDING becomes DESCENDING, and anything else, including null, becomes ASCENDING.
		if (orderableContent.getOrdering() == null ||
				(orderableContent.getOrdering() != null && !orderableContent.getOrdering().containsKey(lastProperty(orderByProperties)))) {
			orderableContent.setOrdering(new Ordering(orderByProperties));
		}
		else {
			SortOrder order = orderableContent.getOrdering().get(lastProperty(orderByProperties));
			if (order != null && order.equals(SortOrder.ASCENDING)) {
				order = SortOrder.DESCENDING;
			}
			else {
				order = SortOrder.ASCENDING;
			}
			// The key is removed and then put, so it is re-inserted rather than overwritten in
			// place.
			orderableContent.getOrdering().remove(lastProperty(orderByProperties));
			orderableContent.getOrdering().put(lastProperty(orderByProperties), order);
		}

		//notify the page and its components about the event
		send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}

}
