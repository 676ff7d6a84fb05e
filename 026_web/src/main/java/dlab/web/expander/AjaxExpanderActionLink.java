package dlab.web.expander;

import dlab.web.actions.AjaxActionLink;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * An action link toggling the expansion state of its expandable scope, showing a label depending on that state.
 *
 */
public class AjaxExpanderActionLink extends AjaxActionLink implements IExpandable {
	private static final long serialVersionUID = 1L;

	// the label used for 'Collapse' mode
	private IModel<String> collapseLabel;

	// the label used for 'Expand' mode
	private IModel<String> expandLabel;

	/**
	 * New instance with no id (required for inheritance)
	 */
	public AjaxExpanderActionLink() {
		super();
		init();
	}

	/**
	 * New instance with id
	 *
	 * @param id
	 *            the id
	 */
	public AjaxExpanderActionLink(String id) {
		super(id);
		init();
	}

	/**
	 * Collapses the expandable scope this link belongs to, if there is one.
	 *
	 * @see #isCollapsed()
	 *
	 */
	public void collapse() {
		// Without an enclosing scope this does nothing.
		ExpandableScope _scope = ExpandableScope.findScope(this);
		if (_scope != null) {
			_scope.setExpanded(false);
		}
	}

	/**
	 * Expands the expandable scope this link belongs to, if there is one.
	 *
	 * @see #isExpanded()
	 *
	 */
	public void expand() {
		ExpandableScope _scope = ExpandableScope.findScope(this);
		if (_scope != null) {
			_scope.setExpanded(true);
		}
	}

	private void init() {
		// setting the default labels
		setExpandableLabel(null);
		setCollapsableLabel(null);

		// setting the access key that toggles the expansion state of the scope
		setAccessKey(getNavigationConfig().getAccessKeyToggleExpansion());
	}

	/**
	 * Tests the expanding state of the whole body
	 *
	 * @return true, if the body is collapsed
	 * @see Expandable
	 */
	public boolean isCollapsed() {
		return !isExpanded();
	}

	/**
	 * Tests the expanding state of the whole body
	 *
	 * @return true, if the body is expanded
	 * @see Expandable
	 */
	public boolean isExpanded() {
		ExpandableScope _scope = ExpandableScope.findScope(this);
		if (_scope != null) {
			return _scope.isExpanded();
		}
		// With no scope, isCollapsed returns false.
		return true; // without a scope this link counts as expanded
	}

	@Override
	public void onClick(AjaxRequestTarget target) {
		ExpandableScope _scope = ExpandableScope.findScope(this);
		if (_scope != null) {
			_scope.toggleExpansion(target);
		}
	}

	@Override
	public void onCollapse() {
		// Without a target the label changes but nothing is refreshed through Ajax.
		onCollapse(null);
	}

	@Override
	public void onCollapse(AjaxRequestTarget target) {
		if (target != null) {
			// The link is refreshed so the client sees the new label.
			target.add(getLink());
		}
		// set the label for collapsable state
		super.setLabel(expandLabel);
	}

	@Override
	public void onExpand() {
		onExpand(null);
	}

	@Override
	public void onExpand(AjaxRequestTarget target) {
		if (target != null) {
			target.add(getLink());
		}
		// set the label for expandable state
		super.setLabel(collapseLabel);
	}

	/**
	 * Sets the new label to be shown in the expanded state. Shows it at once, if the scope belonging to this link is expanded.
	 *
	 * @param collapseLabel
	 *            the label, or null for the default one
	 * @see Expandable
	 */
	public void setCollapsableLabel(IModel<String> collapseLabel) {
		// Null stands for the default collapse label from the navigation configuration.
		if (collapseLabel == null) {
			this.collapseLabel = getNavigationConfig().getLabelCollapse();
		} else {
			this.collapseLabel = collapseLabel;
		}

		ExpandableScope _scope = ExpandableScope.findScope(this);
		// The label shown changes only while expanded; otherwise it is stored for the next
		// expansion.
		if (_scope != null && _scope.isExpanded()) {
			super.setLabel(this.collapseLabel);
		}
	}

	/**
	 * Sets the new label to be shown in the collapsed state. Shows it at once, if there is no scope or the scope belonging to this link is collapsed.
	 *
	 * @param expandLabel
	 *            the label, or null for the default one
	 * @see Expandable
	 */
	public void setExpandableLabel(IModel<String> expandLabel) {
		if (expandLabel == null) {
			this.expandLabel = getNavigationConfig().getLabelExpand();
		} else {
			this.expandLabel = expandLabel;
		}

		ExpandableScope _scope = ExpandableScope.findScope(this);
		// The expand label is shown at once when there is no scope, matching isExpanded being true
		// then only for the collapse label.
		if (_scope == null || (_scope != null && !_scope.isExpanded())) {
			super.setLabel(this.expandLabel);
		}
	}

	/**
	 * Sets the given label to serve both statement of the label and not only one depending on the expansion state of this component
	 */
	@Override
	public void setLabel(IModel<String> label) {
		// set the label by both
		setExpandableLabel(label);
		// Both states get the same label, so the text no longer changes with expansion.
		setCollapsableLabel(label);
	}

	/**
	 * Sets the given label to serve both statement of the label and not only one depending on the expansion state of this component
	 */
	@Override
	public void setLabel(String label) {
		setLabel(new Model<>(label));
	}
}
