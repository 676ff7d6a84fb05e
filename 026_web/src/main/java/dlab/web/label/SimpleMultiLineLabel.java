package dlab.web.label;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Replacing default wicket line break method (wicket:break) by HTML
 * compatible &lt;br/&gt;.
 */
public class SimpleMultiLineLabel extends MultiLineLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @see org.apache.wicket.markup.html.basic.MultiLineLabel#MultiLineLabel(String)
	 */
	public SimpleMultiLineLabel(String id) {
		super(id);
	}

	/**
	 * @see org.apache.wicket.markup.html.basic.MultiLineLabel#MultiLineLabel(String, String)
	 */
	public SimpleMultiLineLabel(String id, String label) {
		this(id, new Model<String>(label));
	}

	/**
	 * @see org.apache.wicket.markup.html.basic.MultiLineLabel#MultiLineLabel(String, IModel)
	 */
	public SimpleMultiLineLabel(String id, IModel<?> model) {
		super(id, model);
	}

	/**
	 * Method is an copy of {@link MultiLineLabel#onComponentTagBody(MarkupStream, ComponentTag)} but 
	 * replaces '\n' and '\r' with &lt;br/&gt;.
	 */
	@Override
	public void onComponentTagBody(final MarkupStream markupStream, final ComponentTag openTag) {

		String _body = getDefaultModelObjectAsString();

		// A null model string is passed through unchanged to replaceComponentTagBody.
		if (_body != null) {
			// Every \n and every \r is replaced by its own <br/>, independently of the other.
			_body = (_body.replaceAll("\\n", "<br/>"));
			_body = (_body.replaceAll("\\r", "<br/>"));
		}
		
		// The body written here is taken as markup, so the inserted <br/> tags take effect as line
		// breaks.
		replaceComponentTagBody(markupStream, openTag, _body);
	}

}
