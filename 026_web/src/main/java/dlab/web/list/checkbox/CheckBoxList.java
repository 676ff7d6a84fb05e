/*
 * Shows a list of selectable items as check boxes bound to each item's selected flag. Optional
 * links select or clear every item, and a message appears when the list is empty. On each render,
 * onConfigure sets what is visible and sorts the model list in place when sorting is on. It then
 * discards the built rows so populateItem rebuilds them in the new order. The public on... methods
 * are empty hooks called after a check box, all or none change.
 */
package dlab.web.list.checkbox;

import dlab.api.list.ISelectableListItem;
import dlab.util.comparing.GenericComparator;
import dlab.web.actions.AjaxActionLink;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class CheckBoxList
	extends Panel
{
	private static final long serialVersionUID = 1L;

	private ListView<ISelectableListItem<String>> checkList;
	private boolean sortOnLabel = true;
	private boolean allControlVisible;
	private boolean noneControlVisible;
	private WebMarkupContainer specialActions;
	private AjaxActionLink all;
	private AjaxActionLink none;
	private boolean ajax;
	private Comparator<Object> comparator;
	private Label noChoice;

	public CheckBoxList( String id, IModel<? extends List<? extends ISelectableListItem<String>>> model ) {
		super( id, model );
		init();
	}

	public CheckBoxList( String id, List<? extends ISelectableListItem<String>> itemList ) {
		super( id, Model.ofList( itemList ) );
		init();
	}

	public Comparator<Object> getComparator() {
		// The comparator is built lazily. By default it sorts by each item's "label" property
		// using the component's locale, and a comparator set later replaces it.
		if( comparator == null )
			comparator = new GenericComparator( "label", getLocale() );
		return comparator;
	}

	@SuppressWarnings( "unchecked" )
	public List<? extends ISelectableListItem<String>> getModelObject() {
		return (List<? extends ISelectableListItem<String>>) getDefaultModelObject();
	}

	@SuppressWarnings( "unchecked" )
	private void init() {
		// The panel and the action container keep a placeholder tag when hidden, so Ajax repaints
		// can find them and show them again.
		setOutputMarkupPlaceholderTag( true );
		add( specialActions = new WebMarkupContainer( "specialActions" ) );
		specialActions.setOutputMarkupPlaceholderTag( true );
		specialActions.add( all = new AjaxActionLink( "all", new StringResourceModel( "allLabel", this, null ) ) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// The flag is read at each visibility check, so setAllControlVisible takes effect
				// on the next render without rebuilding the link.
				setVisibilityAllowed( allControlVisible );
				return isVisibilityAllowed();
			}

			@Override
			public void onClick( AjaxRequestTarget target ) {
				// Marks every item selected in the model, then repaints the whole panel so every
				// check box shows the change before the hook runs.
				for( ISelectableListItem<String> item : CheckBoxList.this.getModelObject() )
					item.setSelected( true );
				target.add( CheckBoxList.this );
				CheckBoxList.this.onAllSelect( target );
			}

		} );
		specialActions.add( none = new AjaxActionLink( "none", new StringResourceModel( "noneLabel", this, null ) ) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				setVisibilityAllowed( noneControlVisible );
				return isVisibilityAllowed();
			}

			@Override
			public void onClick( AjaxRequestTarget target ) {
				for( ISelectableListItem<String> item : CheckBoxList.this.getModelObject() )
					item.setSelected( false );
				target.add( CheckBoxList.this );
				CheckBoxList.this.onNoneSelect( target );
			}

		} );
		add( checkList = new ListView<ISelectableListItem<String>>( "checkList",
			(IModel<? extends List<ISelectableListItem<String>>>) getDefaultModel() ) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem( final ListItem<ISelectableListItem<String>> item ) {
				// The row holds a direct reference to this item object, and both the check box and
				// the label read from it rather than from the row's index.
				final ISelectableListItem<String> _wrapper = item.getModelObject();
				Component checkBox = null;
				if( isAjax() ) {
					// In Ajax mode each click writes the flag immediately and calls onUpdate. The
					// plain CheckBox writes it only when its form is submitted.
					checkBox = new AjaxCheckBox( "check", new PropertyModel<Boolean>( _wrapper, "selected" ) ) {

						private static final long serialVersionUID = 1L;

						@Override
						protected void onUpdate( AjaxRequestTarget target ) {
							CheckBoxList.this.onUpdate( target, this );
						}
					};
				} else {
					checkBox = new CheckBox( "check", new PropertyModel<Boolean>( _wrapper, "selected" ) );
				}
				// Writes the generated markup id into the id attribute, so the label's for
				// attribute below points at this check box.
				checkBox.add( new AttributeModifier( "id", checkBox.getMarkupId() ) );
				item.add( checkBox );
				Label _label = new Label( "name", new Model<String>() {

					private static final long serialVersionUID = 1L;

					@Override
					public String getObject() {
						return _wrapper.getLabel();
					}

				} );
				item.add( _label );
				// ties the label to its check box so clicking the text toggles it
				_label.add( new AttributeModifier( "for", checkBox.getMarkupId() ) );
			}

		} );
		checkList.setReuseItems( true );
		add( noChoice = new Label( "noChoice", new StringResourceModel( "noChoice", this, null ) ) );
	}

	public boolean isAjax() {
		return ajax;
	}

	public boolean isAllControlVisible() {
		return allControlVisible;
	}

	public boolean isEmpty() {
		return getModelObject().isEmpty();
	}

	public boolean isNoneControlVisible() {
		return noneControlVisible;
	}

	public boolean isSortOnLabel() {
		return sortOnLabel;
	}

	public void onAllSelect( AjaxRequestTarget target ) {}

	@Override
	protected void onConfigure() {
		int size = getModelObject().size();
		// The all/none bar needs at least one control enabled and two or more items. With one item
		// and allControlVisible true, it stays hidden.
		specialActions.setVisibilityAllowed( (allControlVisible || noneControlVisible) && size > 1 );
		noChoice.setVisibilityAllowed( size <= 0 );
		// Rows captured their item objects when they were built, so after an in-place sort they
		// must be rebuilt or they would show the old order.
		checkList.removeAll();
		if( isSortOnLabel() && getModelObject() != null )
			Collections.sort( getModelObject(), getComparator() );
		super.onConfigure();
	}

	public void onNoneSelect( AjaxRequestTarget target ) {}

	public void onUpdate( AjaxRequestTarget target, AjaxCheckBox checkbox ) {}

	public void setAjax( boolean ajax ) {
		this.ajax = ajax;
	}

	public void setAllControlLabel( IModel<String> label ) {
		all.setLabel( label );
	}

	public void setAllControlVisible( boolean allControlVisible ) {
		this.allControlVisible = allControlVisible;
	}

	public void setComparator( Comparator<Object> comparator ) {
		this.comparator = comparator;
	}

	public void setNoneControlLabel( IModel<String> label ) {
		none.setLabel( label );
	}

	public void setNoneControlVisible( boolean noneControlVisible ) {
		this.noneControlVisible = noneControlVisible;
	}

	public void setSortOnLabel( boolean sortOnLabel ) {
		this.sortOnLabel = sortOnLabel;
	}

}
