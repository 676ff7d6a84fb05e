/*
 * Offers a fixed choice of page sizes (5, 10, 15, 20, 30, 40, 50) in an Ajax drop-down, each shown
 * with a localized caption whose resource key is the number itself. The constructors build the
 * selection model and choice list through init, keeping the model in a field so setItemsPerPage
 * can change the selection later. When the user picks a value, the selected item's name is parsed
 * back to an int and handed to the onUpdate hook for subclasses. This action has no label or
 * access key.
 */
package dlab.web.navigation.view;

import dlab.web.actions.AbstractAction;
import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.IChoiceRenderer;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class SelectItemsPerPage extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public static final int MIN_ITEM_COUNT = 5;//caption resources with the value should be defined
	public static final int DEFAULT_ITEM_COUNT = 10;//if changed also change the constructor view/SelectItemsPerPage caption resources
	public static final int MAX_ITEM_COUNT = 50;//caption resources with the value should be defined

	/**
	 * Set inside init and shared with setItemsPerPage; the drop-down reads and writes the same
	 * model.
	 */
	private IModel<TextListItem> model;

	public SelectItemsPerPage() {
		// The cast is needed because a bare null would match both the Integer and the String
		// constructor and not compile; null then selects the default count.
		this((Integer) null);
	}

	public SelectItemsPerPage(Integer itemsPerPage) {
		init(itemsPerPage);
	}

	public SelectItemsPerPage(String id) {
		this(id, null);
	}

	public SelectItemsPerPage(String id, Integer itemsPerPage) {
		super(id);
		init(itemsPerPage);
	}

	/**
	 * Each item's name is the count as text and its label is the caption resource with that same
	 * text as key, so every listed count needs a resource; list order is display order.
	 */
	public IModel<? extends List<TextListItem>> createData() {
		ArrayList<TextListItem> data = new ArrayList<TextListItem>();
		data.add(new TextListItem(String.valueOf(MIN_ITEM_COUNT), getString(String.valueOf(MIN_ITEM_COUNT))));
		data.add(new TextListItem(String.valueOf(DEFAULT_ITEM_COUNT), getString(String.valueOf(DEFAULT_ITEM_COUNT))));
		data.add(new TextListItem(String.valueOf(15), getString(String.valueOf(15))));//caption resources should be defined
		data.add(new TextListItem(String.valueOf(20), getString(String.valueOf(20))));//caption resources should be defined
		data.add(new TextListItem(String.valueOf(30), getString(String.valueOf(30))));//caption resources should be defined
		data.add(new TextListItem(String.valueOf(40), getString(String.valueOf(40))));//caption resources should be defined
		data.add(new TextListItem(String.valueOf(MAX_ITEM_COUNT), getString(String.valueOf(MAX_ITEM_COUNT))));
		return new Model<ArrayList<TextListItem>>(data);
	}

	private IModel<TextListItem> createModel(Integer itemsPerPage) {
		return new Model<TextListItem>(createModelObject(itemsPerPage));
	}

	/**
	 * A given count such as 20 becomes item ("20", caption for "20"). The value is not checked
	 * against the listed counts. If building it throws, or the count is null, the default item
	 * ("10", caption for "10") is used. A failure while building the default item is not caught.
	 */
	private TextListItem createModelObject(Integer itemsPerPage) {
		TextListItem object = null;
		if (itemsPerPage != null) {
			try {
				object = new TextListItem(String.valueOf(itemsPerPage), getString(String.valueOf(itemsPerPage)));
			}
			catch (Throwable e) {
				// ignore
			}
		}
		if (object == null) {
			object = new TextListItem(String.valueOf(DEFAULT_ITEM_COUNT), getString(String.valueOf(DEFAULT_ITEM_COUNT)));
		}
		return object;
	}

	/**
	 * The getters and setters for label and access key in this class always throw
	 * UnsupportedOperationException.
	 */
	@Override
	public char getAccessKey() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IModel<String> getLabel() {
		throw new UnsupportedOperationException();
	}

	private void init(Integer itemsPerPage) {
		// The renderer shows each item's "label" property and uses its "name" property as the
		// option id. The model is assigned inline so the field is set before the component is
		// added.
		add(new AjaxDropDown<TextListItem>("itemsPerPage", model = createModel(itemsPerPage), createData(),
				(IChoiceRenderer) new ChoiceRenderer("label", "name")) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// The subclass hook runs before the drop-down's own update handling. parseInt
				// works because every name is built from an integer.
				SelectItemsPerPage.this.onUpdate(target, Integer.parseInt(getModelObject().getName()));
				super.onUpdate(target);
			}

		});
	}

	/**
	 * Empty by default; override to react to a new page size.
	 */
	public void onUpdate(AjaxRequestTarget target, int itemsPerPage) {
	}

	@Override
	public void setAccessKey(char accessKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAccessKey(IModel<String> accessKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAccessKey(String accessKey) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Goes through the same fallback as construction, so null resets the selection to 10.
	 */
	public void setItemsPerPage(Integer items) {
		model.setObject(createModelObject(items));
	}

	@Override
	public void setLabel(IModel<String> actionLabel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLabel(String actionLabel) {
		throw new UnsupportedOperationException();
	}

}
