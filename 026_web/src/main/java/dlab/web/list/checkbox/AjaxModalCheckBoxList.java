/*
 * A yes/no Ajax modal link whose content is a CheckBoxList over a list of selectable items.
 * createContent builds that list in Ajax mode and forwards its update, all and none events to this
 * class's empty hooks, which subclasses override. createYes keeps the yes action so that
 * onConfigure can hide it while the list holds no items.
 */
package dlab.web.list.checkbox;

import dlab.api.list.ISelectableListItem;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.AbstractAjaxModalTopYesNoActionLink;

import java.util.Comparator;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.model.IModel;

public abstract class AjaxModalCheckBoxList
	extends AbstractAjaxModalTopYesNoActionLink<IModel<? extends List<? extends ISelectableListItem<String>>>>
{

	private static final long serialVersionUID = 1L;

	private AbstractAction yes;

	public AjaxModalCheckBoxList( String id, boolean indicateYes, boolean indicateNo,
		IModel<? extends List<? extends ISelectableListItem<String>>> model )
	{
		super( id, indicateYes, indicateNo, model );
		Arg.notNull( model, "model" );
		add( new AttributeModifier( "class", "modalCheckBox" ) );
		getContent().setDefaultModel( model );
	}

	@Override
	protected Component createContent( String id, IModel<? extends List<? extends ISelectableListItem<String>>> model ) {
		// The anonymous subclass only relays each event to the outer hooks, so overriding
		// onUpdate, onAllSelect or onNoneSelect on this class is enough to react.
		CheckBoxList list = new CheckBoxList( id, model ) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onUpdate( AjaxRequestTarget target, AjaxCheckBox checkBox ) {
				AjaxModalCheckBoxList.this.onUpdate( target, checkBox );
			}

			@Override
			public void onAllSelect( AjaxRequestTarget target ) {
				AjaxModalCheckBoxList.this.onAllSelect( target );
			}

			@Override
			public void onNoneSelect( AjaxRequestTarget target ) {
				AjaxModalCheckBoxList.this.onNoneSelect( target );
			}
		};
		// In Ajax mode each click sends the new value at once instead of waiting for a form
		// submit.
		list.setAjax( true );
		// This keeps each label on one line and lets it run past the content box.
		list.add( new AttributeModifier(
			"style",
			"overflow:visible; white-space:nowrap;" ) );
		return list;
	}

	@Override
	protected AbstractAction createYes( String id, boolean indicating ) {
		yes = super.createYes( id, indicating );
		return yes;
	}

	@Override
	public CheckBoxList getContent() {
		return (CheckBoxList) super.getContent();
	}

	@SuppressWarnings( "unchecked" )
	public IModel<? extends List<? extends ISelectableListItem<String>>> getContentModel() {
		return (IModel<? extends List<? extends ISelectableListItem<String>>>) getContent().getDefaultModel();
	}

	@Override
	protected void onConfigure() {
		// With an empty list there is nothing to confirm, so yes is not rendered. This applies
		// only while the yes/no buttons are shown.
		if( isYesNoVisible() )
			yes.setVisibilityAllowed( !getContent().isEmpty() );
		super.onConfigure();
	}

	public void onUpdate( AjaxRequestTarget target, AjaxCheckBox checkBox ) {}

	public void onAllSelect( AjaxRequestTarget target ) {}

	public void onNoneSelect( AjaxRequestTarget target ) {}

	public void setAutoSort( boolean sort ) {
		getContent().setSortOnLabel( sort );
	}

	public void setComparator( Comparator<Object> comparator ) {
		getContent().setComparator( comparator );
	}

}
