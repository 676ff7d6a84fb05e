/*
 * Wraps an AjaxFallbackLink whose label and access key are either models or plain strings wrapped
 * in Model, both handed to the base class. createLink builds the inner link: every Ajax call gets
 * the listener from getAjaxCallDecorator, and a click re-renders the inner link when an Ajax
 * target exists before control passes to the abstract onClick that subclasses implement.
 */
package dlab.web.actions;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.AjaxFallbackLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Kapselt einen AjaxLink (mit AjaxFallbackLink), der auf beliebige Weise
 * beschriftet werden kann.
 */
public abstract class AjaxActionLink extends AbstractActionLink {
	private static final long serialVersionUID = 1L;

	public AjaxActionLink() {
		// The String cast selects the (String, String) constructor, so label and access key become
		// Models holding null rather than null models.
		this(null, (String)null);
	}

	public AjaxActionLink(IModel<String> actionLabel) {
		this(actionLabel, null);
	}

	public AjaxActionLink(IModel<String> actionLabel, IModel<String> accessKey) {
		super(actionLabel, accessKey);
	}

	public AjaxActionLink(String id) {
		this(id, (String)null, (String)null);
	}

	public AjaxActionLink(String id, IModel<String> actionLabel) {
		this(id, actionLabel, null);
	}

	public AjaxActionLink(String id, IModel<String> actionLabel, IModel<String> accessKey) {
		super(id, actionLabel, accessKey);
	}

	public AjaxActionLink(String actionLabel, String accessKey) {
		this(new Model<>(actionLabel), new Model<>(accessKey));
	}

	public AjaxActionLink(String id, String actionLabel, String accessKey) {
		this(id, new Model<>(actionLabel), new Model<>(accessKey));
	}

	@Override
	public AjaxFallbackLink<?> createLink(String id) {
		final AjaxFallbackLink<?> _link = new AjaxFallbackLink<Object>(id) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
				// The decorator listener is added before the superclass fills the attributes, so
				// it comes ahead of any listeners the superclass adds.
				attributes.getAjaxCallListeners().add(getAjaxCallDecorator());
				super.updateAjaxAttributes(attributes);
			}

			@Override
			public void onClick(AjaxRequestTarget target) {
				// AjaxFallbackLink passes a null target when the click arrives as a plain,
				// non-Ajax request, and in that case there is nothing to add.
				if (target != null) {
					target.add(this);
				}
				AjaxActionLink.this.onClick(target);
			}
		};
		// The placeholder tag gives the link a markup id even while it is invisible, which
		// target.add(this) needs to find and replace it.
		_link.setOutputMarkupPlaceholderTag(true);
		return _link;
	}

	@Override
	public AjaxFallbackLink<?> getLink() {
		// The cast holds only while the stored link is the AjaxFallbackLink from createLink; any
		// other link type throws ClassCastException here.
		return (AjaxFallbackLink<?>) super.getLink();
	}

	/**
	 * This method is called when the link is clicked and enabled.
	 *
	 * @param target
	 *          AjaxRequestTarget
	 */
	public abstract void onClick(AjaxRequestTarget target);
}
