package dlab.web.label;

import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxMaskDecorator;
import dlab.web.behaviors.OmitEnter;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.model.IModel;

/**
 * The ajax text area component.
 */
public class AjaxTextArea extends TextArea<String> implements IAjaxFormComponent<String> {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** the Model object which is valid while the component focused */
	private String onFocusModelObject;

	/**
	 * Constructor.
	 * 
	 * @param id The component identifier
	 * @see org.apache.wicket.markup.html.form.TextArea#TextArea(String)
	 */
	public AjaxTextArea(String id) {
		super(id);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param id The component identifier
	 * @param model The component model
	 * @see org.apache.wicket.markup.html.form.TextArea#TextArea(String, IModel)
	 */
	public AjaxTextArea(String id, IModel<String> model) {
		super(id, model);
		init();
	}

	/**
	 * Creates the mask decorator for ajax calls of this component.
	 *
	 * @return the ajax call listener
	 */
	protected IAjaxCallListener getAjaxCallDecorator() {
		return new AjaxMaskDecorator(getMarkupId(true), false);
	}

	/**
	 * Gets the model object stored when the component got the focus.
	 *
	 * @return the model object at focus time
	 */
	public String getOnFocusModelObject() {
		return onFocusModelObject;
	}

	private void init() {
		// Enter is swallowed in ajax mode because Enter triggers a save instead of inserting a
		// newline.
		if (isAjaxUpdate()) {
			add(new EditorAjaxBehavior<String>(true));
			add(new OmitEnter());
		}
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#isAjaxUpdate()
	 */
	public boolean isAjaxUpdate() {
		return true;
	}

	/**
	 * Checks if the user is authenticated.
	 * 
	 * @return <code>true</code>, if <code>DatenlaborSession.isAuthenticated()</code>,
	 * <code>false</code> otherwise
	 */
	protected boolean isAuthenticated() {
		return DatenlaborSession.get().isAuthenticated();
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#isDifference(java.lang.Object, java.lang.Object)
	 */
	public boolean isDifference(String value1, String value2) {
		// Comparison is delegated to the string utility, not to plain equals.
		return StringUtils.isDifferent(value1, value2);
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onCancel(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onCancel(AjaxRequestTarget target) {
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.markup.html.form.FormComponent#onComponentTag(org.apache.wicket.markup.ComponentTag)
	 */
	@Override
	protected void onComponentTag(ComponentTag tag) {
		// Without ajax update the modifier stays null, so an unclassed tag gets a null class and
		// an existing one gets "null" appended.
		String classModifier = null;
		if (!isEnabled()) {
			if (isAjaxUpdate())
				classModifier = "ajax disabled";
		} else {
			if (isAjaxUpdate())
				classModifier = "ajax";
		}
		String classAttribute = tag.getAttribute("class");
		if (StringUtils.isNotEmpty(classAttribute))
			classAttribute = new StringBuilder(classAttribute).append(" ").append(classModifier).toString();
		else
			classAttribute = classModifier;
		tag.put("class", classAttribute);

		super.onComponentTag(tag);
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.Component#onConfigure()
	 */
	@Override
	protected void onConfigure() {
		super.onConfigure();

		// Editing is allowed only for authenticated sessions and is re-evaluated on every render.
		setEnabled(isAuthenticated());
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onError(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onError(AjaxRequestTarget target) {
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onFocus(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onFocus(AjaxRequestTarget target) {
		onFocusModelObject = getModelObject();
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onFocusSelect()
	 */
	public boolean onFocusSelect() {
		return false;
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onRefresh(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onRefresh(AjaxRequestTarget target) {
		// An unchanged save still re-renders the text area so the browser shows the stored value.
		target.add(this);
	}

	/* (non-Javadoc)
	 * @see dlab.web.label.IAjaxFormComponent#onSubmit(org.apache.wicket.ajax.AjaxRequestTarget)
	 */
	public void onSubmit(AjaxRequestTarget target) {
	}
}
