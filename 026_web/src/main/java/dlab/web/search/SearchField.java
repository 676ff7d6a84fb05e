/*
 * A Wicket text field that writes a localized placeholder and an input type into its tag on every
 * render.
 */
package dlab.web.search;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;

public class SearchField
	extends TextField<String>
{

	private static final long serialVersionUID = 1L;

	/**
	 * @param id
	 */
	public SearchField(String id)
	{
		super(id);
	}

	/**
	 * @param id
	 * @param model
	 */
	public SearchField(String id, IModel<String> model)
	{
		super(id, model);
	}

	   @Override
	   protected void onComponentTag(final ComponentTag tag) {
	      // The placeholder text is looked up under the resource key "placeholder" for this
	      // component.
	      tag.getAttributes().put("placeholder", getString("placeholder"));
	      tag.getAttributes().put("type", getInputType());
	      super.onComponentTag(tag);
	   }

	   /**
	    * Subclasses override this to render an input type other than "text".
	    */
	   protected String getInputType() {
	      return "text";
	   }

}
