package dlab.web.binary;

import dlab.api.util.binary.IBinary;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.web.upload.BinaryArrayModel;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class BinaryCollectorPanel extends Panel {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Binary adapter model to sort the binaries.
	 */
	private class BinaryAdapterModel extends Model<ArrayList<IBinary>> {

		private static final long	serialVersionUID	= 1L;

		private ArrayList<IBinary>	list;

		@Override
		public ArrayList<IBinary> getObject() {
			// The filtered, sorted list is cached until detach, so the model array is scanned only
			// once per request.
			if (list != null) {
				return list;
			}
			// Found null elements?
			boolean _emptyElements = false;
			// A null model becomes an empty array, so the loop below always has an array to walk.
			if (getModelObject() == null) {
				setModelObject(new IBinary[0]);
			}
			list = new ArrayList<IBinary>();
			if (getModelObject() != null) {
				for (IBinary _binary : getModelObject()) {
					// Null entries and binaries without data are left out; if any are found, the
					// model array is rewritten without them.
					if (_binary != null && _binary.hasData()) {
						list.add(_binary);
					} else {
						// Delete null elements from the model.
						_emptyElements = true;
					}
				}
			}
			// Sort the elements of the list by name.
			Collections.sort(list, new GenericComparator("name", getLocale()));
			// Has the list null elements?
			if (_emptyElements) {
				// Update the model with the filtered array.
				setModelObject(list.toArray(new IBinary[0]));
			}
			return list;
		}

		/**
		 * See {@link ArrayList#size()}
		 * 
		 * @return See {@link ArrayList#size()}
		 */
		public int size() {
			return getObject().size();
		}

		@Override
		public void detach() {
			list = null;
			super.detach();
		}
	}

	/**
	 * Dynamic model for the binary collector title. The getter returns the custom title from the
	 * panels setTitle method. If the title is null, the default title of the panel will be taken.
	 */
	private class CollectorTitleModel extends Model<String> {

		private static final long	serialVersionUID	= 1L;

		private IModel<String>		titleModel;

		@Override
		public String getObject() {
			// The default resource title is used when nothing is set or when the title model
			// yields an empty string; a non-empty title model wins over a plain string.
			if (super.getObject() == null && titleModel == null || titleModel != null && StringUtils.isEmpty(titleModel.getObject())) {
				return getString("collectorTitleLabel");
			} else if (titleModel != null && StringUtils.isNotEmpty(titleModel.getObject())) {
				return titleModel.getObject();
			} else {
				return super.getObject();
			}
		}

		@Override
		public void setObject(final String object) {
			// A plain string title replaces any title model.
			titleModel = null;
			super.setObject(object);
		}

		public void setTitleModel(final IModel<String> title) {
			titleModel = title;
			// The plain string is cleared so that the title model takes effect.
			super.setObject(null);
		}
	}

	private Label					collectorTitleLabel;

	private ListView<IBinary>		binaryListView;

	private BinaryAdapterModel		adapter;

	private CollectorTitleModel		collectorTitleModel;

	private boolean					allowRemoval	= true;

	private boolean					titleVisible;

	public BinaryCollectorPanel(final String id, final BinaryArrayModel model) {
		super(id, model);
		init();
	}

	public void calculateVisibility() {
		// Hidden for both a null array and an empty one.
		if (getModelObject() != null && getModelObject().length == 0 || getModelObject() == null) {
			setVisibilityAllowed(false);
		} else {
			setVisibilityAllowed(true);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public BinaryArrayModel getModel() {
		return (BinaryArrayModel) getDefaultModel();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public IBinary[] getModelObject() {
		return (IBinary[]) getDefaultModelObject();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public int getSize() {
		// The count is taken from the filtered list, so null and empty binaries are not counted.
		return adapter.size();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////

	private void init() {
		// A placeholder tag lets Ajax re-render this panel after it was hidden.
		setOutputMarkupPlaceholderTag(true);
		// Create collector title label.
		add(collectorTitleLabel = new Label("collectorTitleLabel", collectorTitleModel = new CollectorTitleModel()));
		// Create an adapter model for the array model, which is able to sort the binaries.
		adapter = new BinaryAdapterModel();
		// Create the binaries list view.
		binaryListView = new ListView<IBinary>("binaryList", adapter) {

			private static final long	serialVersionUID	= 1L;

			@Override
			protected void populateItem(final ListItem<IBinary> item) {
				BinaryControl _control = new BinaryControl("binary", item.getModelObject()) {

					private static final long	serialVersionUID	= 1L;

					@Override
					public void onRemove(final AjaxRequestTarget target) {
						if (target != null) {
							// The whole panel is re-rendered, so the list and its visibility are
							// rebuilt after a removal.
							target.add(BinaryCollectorPanel.this);
						}
						super.onRemove(target);
						BinaryCollectorPanel.this.onRemove(target);
					}
				};
				_control.setAllowRemoval(BinaryCollectorPanel.this.isAllowRemoval());
				item.add(_control);
			}
		};
		add(binaryListView);
	}

	public boolean isAllowRemoval() {
		return allowRemoval;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isTitleVisible() {
		return titleVisible;
	}

	@Override
	protected void onConfigure() {
		collectorTitleLabel.setVisibilityAllowed(isTitleVisible());
		// This replaces whatever calculateVisibility set, and hides the panel when no binary has
		// data.
		setVisibilityAllowed(getSize() > 0);
		super.onConfigure();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////

	public void onRemove(final AjaxRequestTarget target) {
		// Override this method for own sync data actions.
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public void setAllowRemoval(final boolean allowRemoval) {
		this.allowRemoval = allowRemoval;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public void setModelObject(final IBinary[] object) {
		setDefaultModelObject(object);
	}

	/**
	 * Sets a custom collector title model, which is used instead of the normal default label. If this model is null or its
	 * value is empty, the default label is used.
	 * 
	 * @param title
	 *            The title.
	 */
	public void setTitle(final IModel<String> title) {
		collectorTitleModel.setTitleModel(title);
	}

	/**
	 * Sets a custom collector title, which is used instead of the normal default label.
	 * 
	 * @param title
	 *            The title.
	 */
	public void setTitle(final String title) {
		collectorTitleModel.setObject(title);
	}

	public void setTitleVisible(final boolean visible) {
		titleVisible = visible;
	}
}
