/*
 * Renders a list of strings as repeated multi-line labels. The strings come either from a list or
 * collection model or from one comma-separated string. The comma-separated forms wrap the text in
 * a model that splits it again on every read. Every constructor sets the panel's default model
 * before init binds a ListView to it.
 */
package dlab.web.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class TextList
	extends Panel
{

	private static final long serialVersionUID = 1L;

	private class CommaSeparatedListModel extends Model<ArrayList<String>> {
		private static final long serialVersionUID = 1L;
		private IModel<String> commaSeparatedList;

		public CommaSeparatedListModel( IModel<String> commaSeparatedList ) {
			this.commaSeparatedList = commaSeparatedList;
		}

		public CommaSeparatedListModel( String commaSeparatedList ) {
			this.commaSeparatedList = Model.of( commaSeparatedList );
		}

		@Override
		public ArrayList<String> getObject() {
			// StringTokenizer skips empty pieces and keeps spaces, so "a,,b" gives [a, b] and "a,
			// b" gives [a, " b"]. The split runs on every read, so a resource string is resolved
			// afresh at each render, and a null string throws NullPointerException.
			StringTokenizer _tokenizer = new StringTokenizer( commaSeparatedList.getObject(), "," );
			ArrayList<String> _list = new ArrayList<>();
			while( _tokenizer.hasMoreTokens() )
				_list.add( _tokenizer.nextToken() );
			return _list;
		}

	}
	public TextList( String id ) {
		super( id );
		init();
	}

	public TextList( String id, IModel<? extends Collection<String>> model ) {
		super( id, model );
		init();
	}

	public TextList( String id, List<String> list ) {
		super( id, Model.ofList( list ) );
		init();
	}

	public TextList( String id, String commaSeparatedList ) {
		super( id );
		// This must happen before init, because init reads the default model to build the view.
		setDefaultModel( new CommaSeparatedListModel( commaSeparatedList ) );
		init();
	}

	public TextList( String id, StringResourceModel commaSeparatedList ) {
		super( id );
		setDefaultModel( new CommaSeparatedListModel( commaSeparatedList ) );
		init();
	}

	@SuppressWarnings( "unchecked" )
	private void init() {
		add( new ListView<String>( "textList", (IModel<? extends List<String>>) getDefaultModel() ) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem( ListItem<String> item ) {
				item.add( new MultiLineLabel( "textListItem", item.getModel() ) );
			}
		} );
	}

}
