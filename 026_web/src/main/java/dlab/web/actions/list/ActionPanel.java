/*
 * Renders a list of actions held in the panel's default model through a ListView whose model sorts
 * that same list in place on every read, using positions registered with add(action, pos). Actions
 * are accepted only with the id ACTION_ID and only once each, and a missing list is created on the
 * first add. On configure the panel recalculates each action's visibility and hides itself unless
 * at least one action is visible and the visibility model holds TRUE.
 */
package dlab.web.actions.list;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionPanel extends Panel implements IVisibilityCalculator {
	/**
	 * Model that returns the actions sorted by their positions.
	 */
	private class PositionedActions extends Model<ArrayList<AbstractAction>>{
		private static final long serialVersionUID = 1L;

		/**
		 * compares 2 actions
		 */
		private class PositionComparator implements
				Comparator<AbstractAction> {
			/**
			 * Positioned actions compare by the difference of their positions, and two
			 * unpositioned ones compare equal, so the stable sort keeps their insertion order. An
			 * unpositioned action is compared by its current index in the list instead. Example:
			 * list [A, B, C] with only C at position 1 gives compare(A, C) = 0 - 1, so A stays
			 * before C.
			 */
			public int compare(AbstractAction action1, AbstractAction action2) {
				Arg.notNull(action1, "a1");
				Arg.notNull(action2, "a2");

				Integer _pos1 = getPositionedActionMap().get(action1);
				Integer _pos2 = getPositionedActionMap().get(action2);

				if (_pos1 == null && _pos2 == null) {
					return 0;
				} else if ((_pos1 != null) && (_pos2 != null)) {
					return _pos1 - _pos2;
				} else if ((_pos1 == null) && (_pos2 != null)) {
					// Model has no getModelObject, so this resolves to the enclosing panel's list,
					// not to this model's own object.
					_pos1 = getModelObject().indexOf(
							action1);
					return _pos1 - _pos2;
				} else {
					_pos2 = getModelObject().indexOf(
							action2);
					return _pos1 - _pos2;
				}
			}
		}

		@Override
		public ArrayList<AbstractAction> getObject() {
			// Sorts the panel's own list rather than a copy, so each read through the ListView
			// also reorders the list that removeAll and replace walk by index.
			Collections
					.sort(getModelObject(), new PositionComparator());
			return getModelObject();
		}
	}	

	public static final String ACTION_ID = "action";

	private static final Logger logger = LoggerFactory.getLogger(ActionPanel.class);

	private static final long serialVersionUID = 1L;

	private ListView<AbstractAction> actionListView;

	/**
	 * Starts as TRUE; with FALSE the panel stays hidden even when actions are visible.
	 */
	private IModel<Boolean> visibilityModel = new Model<Boolean>(Boolean.TRUE);

	/**
	 * Created lazily. Entries are never removed by clear, removeAll or replace, so an action that
	 * is removed and added again keeps its old position.
	 */
	private Map<AbstractAction, Integer> positionedActionMap;

	public ActionPanel(String id) {
		// Starts with a null list; addToList creates it on the first add.
		super(id, new Model<ArrayList<AbstractAction>>());
		init();
	}

	public ActionPanel(String id, ArrayList<AbstractAction> actionList) {
		super(id, new Model<ArrayList<AbstractAction>>(actionList));
		init();
	}

	public ActionPanel(String id, IModel<ArrayList<AbstractAction>> actionList) {
		super(id, actionList);
		init();
	}

	/**
	 * @param action
	 *            Is appended at the end of the ActionPanel, compared to all
	 *            other actions without a position.
	 */
	public boolean add(AbstractAction action) {
		Arg.notNull(action, "action");

		// Each action becomes the child of a list item in populateItem, so its id must be
		// ACTION_ID; any other id is logged and rejected with IllegalArgumentException.
		if (!action.getId().equals(ACTION_ID)) {
			String _message = new StringBuilder().append(
					"The id of any action that will be added to the ").append(
					ActionPanel.class.getName()).append(" must be '").append(
					ACTION_ID).append("'. You can use the constant ").append(
					ActionPanel.class.getSimpleName()).append(".ACTION_ID.")
					.toString();
			logger.error(_message);
			throw new IllegalArgumentException(_message);
		}

		return addToList(action);
	}

	public boolean add(AbstractAction action, int pos) {
		// The position is stored only for a newly added action. A duplicate returns false and
		// keeps whatever position it had before.
		if (add(action)) {
			getPositionedActionMap().put(action, pos);
			return true;
		}
		return false;
	}

	public void addAll(Collection<AbstractAction> actions) {
		if (actions != null) {
			// A null collection is ignored. An action with a wrong id throws midway, and the
			// actions before it stay added.
			for (AbstractAction _action : actions) {
				add(_action);
			}
		}
	}

	private boolean addToList(AbstractAction action) {
		if (action != null) {
			if (getModelObject() == null) {
				setModelObject(new ArrayList<AbstractAction>());
			}
			// Duplicates are detected with contains, which uses equals, and return false without
			// changing the list.
			if (!getModelObject().contains(action)) {
				getModelObject().add(action);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean calculateVisibility() {
		// isAnyActionVisible is evaluated first, so every action's visibility is recalculated even
		// when the visibility model holds FALSE.
		setVisibilityAllowed(isAnyActionVisible()
				&& visibilityModel.getObject().equals(Boolean.TRUE));
		return isVisibilityAllowed();
	}

	public void clear() {
		if (getModelObject() != null) {
			getModelObject().clear();
		}
	}

	public int getActionListSize() {
		return getModelObject() != null ? getModelObject().size() : 0;
	}

	public IModel<ArrayList<AbstractAction>> getModel() {
		return (IModel<ArrayList<AbstractAction>>) getDefaultModel();
	}

	public ArrayList<AbstractAction> getModelObject() {
		return (ArrayList<AbstractAction>) getDefaultModelObject();
	}

	private Map<AbstractAction, Integer> getPositionedActionMap() {
		if (positionedActionMap == null) {
			positionedActionMap = new HashMap<AbstractAction, Integer>();
		}
		return positionedActionMap;
	}

	private void init() {
		// Renders a placeholder while the panel is hidden, so an Ajax update can show it again
		// later.
		setOutputMarkupPlaceholderTag(true);

		actionListView = new ListView<AbstractAction>("actionList",
				new PositionedActions()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(ListItem<AbstractAction> item) {
				// The action component itself is the item's child; its own calculateVisibility
				// decides whether the item is rendered.
				item.add(item.getModelObject());
				item.setVisibilityAllowed(item.getModelObject()
						.calculateVisibility());
				
				// vertical breaks are placed on a line of their own
				if(item.getModelObject() instanceof VerticalBreak){
					// Vertical breaks, including subclasses such as TransparentVerticalBreak, get
					// an inline style that puts them on a full-width line of their own.
					item.add(new AttributeModifier(
							"style", 
							"clear:both; float:none; display:block; width:100%;"
					));
				}
			}
		};
		add(actionListView);
	}

	public boolean isAnyActionVisible() {
		boolean _result = false;
		if (getModelObject() != null) {
			// Reads through the list view, which sorts the list first. There is no early exit, so
			// calculateVisibility runs on every action.
			for (AbstractAction _action : actionListView.getList()) {
				_action.calculateVisibility();
				if (_action.isVisibilityAllowed()) {
					_result = true;
				}
			}
		}
		return _result;
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
		calculateVisibility();
	}

	/**
	 * Removes all actions of a specific type. Throws no NPE, if null values are
	 * submitted.
	 * 
	 * @param classToRemove
	 */
	public void removeAll(Class<? extends AbstractAction> classToRemove) {
		if ((classToRemove != null) && (getModelObject() != null)) {
			Iterator<AbstractAction> _it = getModelObject().iterator();

			while (_it.hasNext()) {
				AbstractAction _inspectAction = _it.next();
				// isAssignableFrom also matches subclasses: removeAll(VerticalBreak.class) removes
				// TransparentVerticalBreak instances as well.
				if (classToRemove.isAssignableFrom(_inspectAction.getClass())) {
					_it.remove();
				}
			}
		}
	}

	/**
	 * Replaces the first occurence of a specific action. Throws no NPE, if null
	 * values are submitted.
	 * 
	 * @param classToReplace
	 * @param replacementAction
	 */
	public void replace(Class<? extends AbstractAction> classToReplace,
			AbstractAction replacementAction) {
		if ((classToReplace != null) && (replacementAction != null)) {
			if (!replacementAction.getId().equals(ACTION_ID)) {
				String _message = new StringBuilder().append(
						"The id of any action that will be added to the ")
						.append(ActionPanel.class.getName()).append(" must be '")
						.append(ACTION_ID).append(
								"'. You can use the constant ").append(
								ActionPanel.class.getSimpleName()).append(
								".ACTION_ID.").toString();
				logger.error(_message);
				throw new IllegalArgumentException(_message);
			}

			if ((getModelObject() != null)) {
				boolean _replacement = false;
				int _index = 0;
				Iterator<AbstractAction> _it = getModelObject().iterator();

				while (_it.hasNext() && !_replacement) {
					AbstractAction _inspectAction = _it.next();
					if (classToReplace.isAssignableFrom(_inspectAction
							.getClass())) {
						// The index is counted in the list's current order, which is the order
						// left by the last sort.
						replace(_index, replacementAction);
						_replacement = true;
					}
					_index++;
				}
			}
		}
	}

	/**
	 * Replaces an action. Throws no NPE, if null values are submitted.
	 * 
	 * @param index
	 * @param replacementAction
	 */
	public void replace(int index, AbstractAction replacementAction) {
		if ((index >= 0) && (replacementAction != null)
				&& (getModelObject() != null)
				&& (getModelObject().size() > index)) {
			// An out-of-range index or a null list or action leaves the list unchanged. The
			// replacement gets no position, because the map is keyed by the removed action.
			getModelObject().remove(index);
			getModelObject().add(index, replacementAction);
		}
	}

	public void setModelObject(ArrayList<AbstractAction> actionList) {
		setDefaultModelObject(actionList);
	}

	public void setVisibilityModel(IModel<Boolean> visibilityModel) {
		if (visibilityModel == null) {
			// Null resets the model to TRUE, so calculateVisibility can always read a value from
			// it.
			this.visibilityModel = new Model<Boolean>(Boolean.TRUE);
		} else {
			this.visibilityModel = visibilityModel;
		}
	}
}
