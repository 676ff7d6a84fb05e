/*
 * Ajax call listener that masks the page while a request runs. Before sending, it injects
 * JavaScript that creates a fixed div stretched over the viewport and appends it to the calling
 * element's parent, or to the body if the element or its parent is missing. On completion, a
 * second script finds that div by the id "mask" plus callerId and removes it. With showProgress
 * set, the NProgress bar is started and finished around the call, and renderHead loads and
 * configures NProgress.
 */
package dlab.web.actions;

import dlab.util.arg.Arg;
import dlab.web.javascript.NProgressCssReference;
import dlab.web.javascript.NProgressJSReference;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;

public class AjaxMaskDecorator extends AjaxCallListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Default z-index for the mask, used unless the int constructor or setMaskZIndex changes it.
	 */
	public static final int MASK_Z_INDEX = 5000;

	private String callerId;
	private boolean showProgress;

	private static final String DEFAULT_MASK_CSS_CLASS_NAME = "ajaxCallDecoratorMask";

	private int maskZIndex = MASK_Z_INDEX;
	private String maskCssClassName = DEFAULT_MASK_CSS_CLASS_NAME;

	public AjaxMaskDecorator(String callerId, boolean showProgress) {
		// callerId is required because it locates the element the mask is attached beside and also
		// forms the mask's own id.
		Arg.notNull(callerId, "callerId");
		this.callerId = callerId;
		this.showProgress = showProgress;
	}

	public AjaxMaskDecorator(String callerId, boolean showProgress, String maskCssClassName) {
		this(callerId, showProgress);
		setMaskCssClassName(maskCssClassName);
	}

	public AjaxMaskDecorator(String callerId, boolean showProgress, int zIndex) {
		this(callerId, showProgress);
		setMaskZIndex(zIndex);
	}

	/**
	 * For callerId "btn1" the script creates a div with id "maskbtn1", z-index 5000 and class
	 * "ajaxCallDecoratorMask". It is pinned at 0px on all four sides, so it covers the whole
	 * viewport.
	 */
	public String createMask() {
		final StringBuilder _mask = new StringBuilder();
		if (showProgress) {
			_mask.append(showProgress());
		}
		_mask.append("var mask = document.createElement('div');");
		_mask.append(new StringBuilder().append("mask.id='").append(getMaskId()).append("';").toString());
		_mask.append(new StringBuilder().append("mask.style.zIndex='").append(getMaskZIndex()).append("';").toString());
		_mask.append("mask.style.position='fixed';");
		_mask.append(new StringBuilder().append("mask.className='").append(getMaskCssClassName()).append("';").toString());		
		_mask.append("mask.style.left='0px';");
		_mask.append("mask.style.top='0px';");
		_mask.append("mask.style.right='0px';");
		_mask.append("mask.style.bottom='0px';");
		_mask.append(new StringBuilder().append("var el = document.getElementById('").append(callerId).append("');").toString());
		// Placement falls back to document.body whenever the caller element or its parent cannot
		// be found, so the mask is always attached somewhere.
		_mask.append("if (el) {");
		_mask.append("var parent = el.parentNode;");
		_mask.append("if (parent) {");
		_mask.append("parent.appendChild(mask);");
		_mask.append("} else {");
		_mask.append("document.body.appendChild(mask);");
		_mask.append("}");
		_mask.append("} else {");
		_mask.append("document.body.appendChild(mask);");
		_mask.append("}");
		return _mask.toString();
	}

	@Override
	public CharSequence getBeforeSendHandler(Component component) {
		return createMask();
	}

	@Override
	public CharSequence getCompleteHandler(Component component) {
		return removeMask();
	}

	public String getMaskCssClassName() {
		// A null class name, set through the setter or the String constructor, is reset to the
		// default on the next read, so the script never writes the literal null.
		if (maskCssClassName == null) {
			maskCssClassName = DEFAULT_MASK_CSS_CLASS_NAME;
		}
		return maskCssClassName;
	}

	private String getMaskId() {
		return new StringBuilder().append("mask").append(callerId).toString();
	}

	public int getMaskZIndex() {
		return maskZIndex;
	}

	public String removeMask() {
		final StringBuilder _mask = new StringBuilder();
		if (showProgress) {
			_mask.append(stopProgress());
		}
		// Both null checks make removal a no-op when the mask is already gone or detached, for
		// example if an Ajax update replaced the caller's parent.
		_mask.append(new StringBuilder()
				.append("var mask = document.getElementById('").append(getMaskId()).append("');")
				.append("if (mask != null && mask.parentNode != null) {mask.parentNode.removeChild(mask);}")
				.toString());
		return _mask.toString();
	}

	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		response.render(JavaScriptHeaderItem.forReference(NProgressJSReference.INSTANCE));
		response.render(CssHeaderItem.forReference(NProgressCssReference.INSTANCE));
		// The second argument is the header item id, so the configure script is rendered once per
		// page even when several decorated components render their head.
		response.render(JavaScriptHeaderItem.forScript("NProgress.configure({ showSpinner: false });", "nprogress-configure"));
		super.renderHead(component, response);
	}

	public void setMaskCssClassName(String cssClassName) {
		this.maskCssClassName = cssClassName;
	}

	public void setMaskZIndex(int maskZIndex) {
		this.maskZIndex = maskZIndex;
	}

	public String showProgress() {
		return "NProgress.start();\n";
	}

	public String stopProgress() {
		return "NProgress.done();\n;";
	}
}
