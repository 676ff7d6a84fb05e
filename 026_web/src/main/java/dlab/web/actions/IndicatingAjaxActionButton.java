/*
 * An AjaxActionButton whose Ajax calls are decorated with a page mask and the NProgress bar; its
 * constructors mirror the parent's.
 */
package dlab.web.actions;

import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public abstract class IndicatingAjaxActionButton extends AjaxActionButton {
	private static final long serialVersionUID = 1L;

	public IndicatingAjaxActionButton() {
		// The String cast picks the (String, String) constructor, giving Models that hold null.
		this(null, (String)null);
	}

	public IndicatingAjaxActionButton(IModel<String> actionLabel) {
		this(actionLabel, null);
	}

	public IndicatingAjaxActionButton(IModel<String> actionLabel, IModel<String> accessKey) {
		super(actionLabel, accessKey);
	}

	public IndicatingAjaxActionButton(String id) {
		this(id, (String)null, (String)null);
	}

	public IndicatingAjaxActionButton(String id, IModel<String> actionLabel) {
		this(id, actionLabel, null);
	}

	public IndicatingAjaxActionButton(String id, IModel<String> actionLabel, IModel<String> accessKey) {
		super(id, actionLabel, accessKey);
	}

	public IndicatingAjaxActionButton(String actionLabel, String accessKey) {
		this(new Model<>(actionLabel), new Model<>(accessKey));
	}

	public IndicatingAjaxActionButton(String id, String actionLabel, String accessKey) {
		this(id, new Model<>(actionLabel), new Model<>(accessKey));
	}

	@Override
	protected IAjaxCallListener getAjaxCallDecorator() {
		// A new decorator is built on each call. getMarkupId(true) creates the button's markup id
		// if needed, so the mask scripts can locate the button. Passing true turns on the
		// NProgress bar.
		return new AjaxMaskDecorator(getMarkupId(true), true);
	}
}
