/*
 * An Ajax check box that shows a pointer cursor only while it is enabled, and adds a mask
 * decorator to each Ajax call it sends.
 */
package dlab.web.list.checkbox;

import dlab.web.actions.AjaxMaskDecorator;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class IndicatingAjaxCheckBox
	extends AjaxCheckBox
{
	private static final long serialVersionUID = 1L;

	private class Attributes extends Model<String>
	{

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// This is evaluated on every render, so disabling the box or a parent drops the
			// pointer style at the next render.
			if( isEnabledInHierarchy() )
				return "cursor:pointer;";
			return "";
		}
	}

	public IndicatingAjaxCheckBox( String id ) {
		this( id, null );
	}

	public IndicatingAjaxCheckBox( String id, IModel<Boolean> model ) {
		super( id, model );
		init();
	}

	private void init() {
		add( new AttributeModifier( "style", new Attributes() ) );
	}

	protected IAjaxCallListener getAjaxCallDecorator() {
		// getMarkupId(true) creates the id if needed, so the decorator always receives one.
		return new AjaxMaskDecorator( getMarkupId( true ), true );
	}

	protected void onUpdate( AjaxRequestTarget target ) {}

	@Override
	protected void updateAjaxAttributes( AjaxRequestAttributes attributes ) {
		// This runs for every Ajax request of this box, before the inherited attributes are filled
		// in.
		attributes.getAjaxCallListeners().add( getAjaxCallDecorator() );
		super.updateAjaxAttributes( attributes );
	}

}
