/*
 * A selectable list item with a name, an optional label and a selected flag. The label falls back
 * to the name, and ordering, equality and hashing all use that effective label. So two items with
 * the same name and no label count as equal. toString reports name, selected and label through a
 * TextMessageMap.
 */
package dlab.web.list;

import dlab.api.list.ISelectableListItem;
import dlab.util.text.TextMessageMap;

public class TextListItem
	implements ISelectableListItem<String>
{

	private static final long serialVersionUID = 1L;

	private String label;

	private String name;

	private boolean selected;

	public TextListItem() {
		super();
	}

	public TextListItem( String name ) {
		this.name = name;
	}

	public TextListItem( String name, String label ) {
		this.name = name;
		this.label = label;
	}

	public TextListItem( String name, String label, boolean selected ) {
		this.name = name;
		this.label = label;
		this.selected = selected;
	}

	@Override
	public int compareTo( ISelectableListItem<String> o ) {
		// An item with neither label nor name sorts first. Otherwise a null argument, or one
		// without a label, sorts after this item. In all other cases the labels are compared as
		// strings, case-sensitively.
		if( getLabel() == null )
			return -1;
		if( o == null || o != null && o.getLabel() == null )
			return 1;
		return getLabel().compareTo( o.getLabel() );
	}

	@Override
	public boolean equals( Object obj ) {
		// Equality compares labels only, and hashCode uses the label as well, so equal items
		// hash alike. Passing an object that is not a TextListItem
		// throws ClassCastException.
		if( compareTo( (TextListItem) obj ) == 0 )
			return true;
		return false;
	}

	@Override
	public String getLabel() {
		return label == null ? name : label;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return getLabel() != null ? getLabel().hashCode() : super.hashCode();
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setLabel( String label ) {
		this.label = label;
	}

	public void setName( String name ) {
		this.name = name;
	}

	@Override
	public void setSelected( boolean selected ) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		TextMessageMap _log = new TextMessageMap();
		_log.add( "name", getName() );
		_log.add( "selected", isSelected() );
		_log.add( "label", getLabel() );
		return _log.toString();
	}

}
