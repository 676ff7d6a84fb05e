package dlab.web.expander;

import dlab.web.actions.AbstractAction;
import dlab.web.actions.AjaxActionLink;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.behaviors.Focus;
import dlab.web.label.SimpleMultiLineLabel;

import java.io.Serializable;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Link that expands a form holding an explanation, an input component and submit and cancel
 * actions; T is the type of the collected input.
 */
public abstract class AbstractAjaxExpandableInputLink<T extends Serializable> extends AbstractAction {
	private static final long serialVersionUID = 1L;

	// the label for the cancel action
	private IModel<String> cancelLabel;

	// the label for the submit action
	private IModel<String> submitLabel;

	// the cancel link
	private Component cancelAction;

	// the expandable scope, that manages the expansion state of all expandables
	private ExpandableScope expandableScope;

	// the component showing some information describing the input component
	private Component explanationComponent;

	// the model used by the information component
	private IModel<?> explanationModel;

	// the user input component
	private Component inputComponent;

	// the form used to wrap input, action and cancel components
	private Form<String> inputComponentForm;

	// the action button to expand the user input component
	private AjaxExpanderActionLink inputComponentExpanderLink;

	// the submit link
	private Component submitAction;

	/**
	 * Uses the label set through setCancelLabel, falling back to the resource "cancelLabel" when
	 * none is set or its object is null.
	 */
	private class CancelLabel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (cancelLabel != null && cancelLabel.getObject() != null) {
				return cancelLabel.getObject();
			} else {
				return getString("cancelLabel");
			}
		}
	}

	/**
	 * Uses the label set through setSubmitLabel, falling back to the resource "submitLabel" when
	 * none is set or its object is null.
	 */
	private class SubmitLabel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (submitLabel != null && submitLabel.getObject() != null) {
				return submitLabel.getObject();
			} else {
				return getString("submitLabel");
			}
		}
	}

	/**
	 * New instance with Model wrapped null String with no id (required for inheritance)
	 */
	public AbstractAjaxExpandableInputLink() {
		super();
		// init calls the overridable create methods, so subclass fields are not yet set when those
		// run.
		init();
	}

	/**
	 * New instance with id and Model wrapped null String
	 *
	 * @param id
	 *            the component id
	 */
	public AbstractAjaxExpandableInputLink(String id) {
		super(id);
		init();
	}

	/**
	 * Creates the cancel action component. This method can be overridden to create an other kind of action
	 *
	 * @param id
	 *            the id for this action component
	 * @return the AjaxActionLink to perform the cancel action
	 */
	protected Component createCancelAction(String id) {
		return new AjaxActionLink(id, new CancelLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Toggling the scope closes the expansion, and the collected input is reset to an
				// empty String.
				expandableScope.toggleExpansion(target);
				AbstractAjaxExpandableInputLink.this.setModelObject(new String());
			}
		};
	}

	/**
	 * Creates the default Label component, to show some information for the user input component (markup tags from return values will be interpreted)
	 *
	 * @param id
	 *            the id of the component created
	 * @return the label component
	 */
	public Component createExplanationComponent(String id) {
		// The explanation model is kept so onBeforeRender can hide the label when the model object
		// is null.
		return new SimpleMultiLineLabel(id, explanationModel = getExplanationModel()).setEscapeModelStrings(false);
	}

	/**
	 * Subclasses must implement this method to create the custom input component
	 *
	 * @param id
	 *            the component id
	 * @return the wicket GUI component used for user input
	 */
	public abstract Component createInputComponent(String id);

	/**
	 * Creates the submit action component. This method can be overridden to create an other kind of action
	 *
	 * @param id
	 *            the id for this action component
	 * @return the IndicatingAjaxSubmitActionLink to perform the submit action
	 */
	protected Component createSubmitAction(String id) {
		// The id passed in is ignored; the submit link always uses "submitInput".
		return new IndicatingAjaxSubmitActionLink("submitInput", new SubmitLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSubmit(AjaxRequestTarget target, Form<?> form) {
				// Input is cleared and the expansion closed only when the subclass reports the
				// input as handled.
				if (onInputSubmit(target, inputComponentForm)) {
					form.clearInput();
					AbstractAjaxExpandableInputLink.this.setModelObject(new String());
					expandableScope.setExpanded(false, target);
				}
			}
		};
	}

	@Override
	public char getAccessKey() {
		return inputComponentExpanderLink.getAccessKey();
	}

	/**
	 * Returns the cancel action
	 *
	 * @return the cancel action component
	 */
	public Component getCancelAction() {
		return cancelAction;
	}

	public AjaxExpanderActionLink getExpanderLink() {
		return inputComponentExpanderLink;
	}

	/**
	 * Returns the model used by the explanation component
	 *
	 * @return a model
	 */
	public IModel<?> getExplanationModel() {
		return new Model<>();
	}

	/**
	 * Returns the input component
	 *
	 * @return the input component that can be used as user input
	 */
	public Component getInputComponent() {
		return inputComponent;
	}

	/**
	 * Returns the from wrapping submit and cancel actions as well as the input component for user input
	 *
	 * @return the input form
	 */
	public Form<?> getInputComponentForm() {
		return inputComponentForm;
	}

	@Override
	public IModel<String> getLabel() {
		return inputComponentExpanderLink.getLabel();
	}

	/**
	 * Returns the Collector to capture user input into
	 *
	 * @return a model containing some collected input
	 */
	public IModel<T> getModel() {
		// The cast is unchecked; the default model is the one set through setModel.
		return (IModel<T>) getDefaultModel();
	}

	/**
	 * Returns the collected user input
	 *
	 * @return the object of the model containing some collected input
	 */
	public T getModelObject() {
		return (T) getDefaultModelObject();
	}

	/**
	 * Returns the submit action
	 *
	 * @return the submit action component
	 */
	public Component getSubmitAction() {
		return submitAction;
	}

	@SuppressWarnings("unused")
	private void init() {
		// The model must exist before createInputComponent runs, because the input component is
		// bound to getModel.
		setModel(new Model<T>());

		// The scope governs the expansion state of the Expandable added to the form and of the
		// expander link.
		add(expandableScope = new ExpandableScope());

		// the modifier link to toggle the expandables visibility
		add(inputComponentExpanderLink = new AjaxExpanderActionLink("inputComponentExpanderLink") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onCollapse() {
				super.onCollapse();
				AbstractAjaxExpandableInputLink.this.onCollapse();
			}

			@Override
			public void onCollapse(AjaxRequestTarget target) {
				super.onCollapse(target);
				AbstractAjaxExpandableInputLink.this.onCollapse(target);
			}

			@Override
			public void onExpand() {
				super.onExpand();
				AbstractAjaxExpandableInputLink.this.onExpand();
			}

			@Override
			public void onExpand(AjaxRequestTarget target) {
				super.onExpand(target);
				AbstractAjaxExpandableInputLink.this.onExpand(target);
			}
		});
		// The same resource text serves both states until the caller sets its own labels.
		inputComponentExpanderLink.setExpandableLabel(new StringResourceModel("inputComponentLabel", this, null));
		inputComponentExpanderLink.setCollapsableLabel(new StringResourceModel("inputComponentLabel", this, null));

		// wrapping the input component visibility and wrapping it into a container in order to have just one scoping expansion
		inputComponentForm = new Form<>("inputComponentForm");
		inputComponentForm.add(new AttributeModifier("autocomplete", "off"));
		inputComponentForm.setOutputMarkupPlaceholderTag(true);
		add(inputComponentForm);

		// create an information label decribing the input component (label component to prevent this label to be used as for tag description)
		explanationComponent = createExplanationComponent("explanation");
		explanationComponent.setOutputMarkupPlaceholderTag(true);
		inputComponentForm.add(explanationComponent);
		inputComponentForm.add(new Expandable());

		// create the input component
		inputComponent = createInputComponent("inputComponent");
		inputComponent.add(new AttributeModifier("autocomplete", "off"));
		// Rebinds the input component to this link's model even when createInputComponent gave it
		// a different one.
		inputComponent.setDefaultModel(getModel());
		inputComponent.setOutputMarkupPlaceholderTag(true);
		inputComponentForm.add(inputComponent);

		// adding actions
		inputComponentForm.add(submitAction = createSubmitAction("submitInput"));
		inputComponentForm.add(cancelAction = createCancelAction("cancelInput"));
	}

	@Override
	protected void onBeforeRender() {
		// The explanation follows the input component's visibility only when the explanation model
		// holds a non null object; otherwise it is hidden.
		if ((explanationModel != null) && (explanationModel == null || explanationModel.getObject() != null)) {
			explanationComponent.setVisibilityAllowed(inputComponent.isVisibilityAllowed());
		} else {
			explanationComponent.setVisibilityAllowed(false);
		}

		super.onBeforeRender();
	}

	/**
	 * Callback when the collapse link is triggered but prior to the event being broadcasted
	 */
	public void onCollapse() {
	}

	/**
	 * Callback when the collapse link is triggered but prior to the event being broadcasted. This will be invoked only, if the call is made by an ajax call.
	 *
	 * @param target
	 *            the AjaxRequestTarget used by the AjaxCall
	 */
	public void onCollapse(AjaxRequestTarget target) {
	}

	/**
	 * Callback when the expand link is triggered but prior to the event being broadcasted
	 */
	public void onExpand() {
		// Only form components receive focus on expansion; a Focus behavior is added each time
		// this is called.
		if (inputComponent instanceof FormComponent) {
			inputComponent.add(new Focus(true));
		}
	}

	/**
	 * Callback when the expand link is triggered but prior to the event being broadcasted. This will be invoked only, if the call is made by an ajax call.
	 *
	 * @param target
	 *            the AjaxRequestTarget used by the AjaxCall
	 */
	public void onExpand(AjaxRequestTarget target) {
		if (inputComponent instanceof FormComponent) {
			inputComponent.add(new Focus(true));
		}
	}

	/**
	 * Subclass must override this method to implement the actual action to execute with the input passed. The expansion will be hidden and the inputcomponent will enable clear teh input fild, if this call returns true (input could be handled proper). Note, clearing the input must be handled here, if the default behavior of this class is not what we
	 * want.
	 *
	 * @param target
	 *            the target to refresh
	 * @param activeForm
	 *            the form wrapping the input component
	 */
	public abstract boolean onInputSubmit(AjaxRequestTarget target, Form<?> activeForm);

	@Override
	public void setAccessKey(char accessKey) {
		inputComponentExpanderLink.setAccessKey(accessKey);
	}

	@Override
	public void setAccessKey(IModel<String> accessKey) {
		inputComponentExpanderLink.setAccessKey(accessKey);
	}

	@Override
	public void setAccessKey(String accessKey) {
		inputComponentExpanderLink.setAccessKey(accessKey);
	}

	/**
	 * Sets a new label for the cancel action
	 *
	 * @param label
	 */
	public void setCancelLabel(final IModel<String> label) {
		cancelLabel = label;
	}

	/**
	 * Sets a new label for the cancel action
	 *
	 * @param label
	 */
	public void setCancelLabel(final String label) {
		if (label == null) {
			cancelLabel = null;
		} else {
			cancelLabel = new Model<>(label);
		}
	}

	/**
	 * Sets a new label for the collapsable state of the component
	 *
	 * @param collapseLabel
	 *            label for collapsable state
	 */
	public void setCollapsableLabel(final IModel<String> collapseLabel) {
		inputComponentExpanderLink.setCollapsableLabel(collapseLabel);
	}

	/**
	 * Sets a new label for the expendable state of the component
	 *
	 * @param expandLabel
	 *            label for expandable state
	 */
	public void setExpandableLabel(final IModel<String> expandLabel) {
		inputComponentExpanderLink.setExpandableLabel(expandLabel);
	}

	/**
	 * Sets the expansion state of the expandable without any target.
	 *
	 * @param expanded
	 *            the new expansion state of this component.
	 */
	public void setExpanded(boolean expanded) {
		expandableScope.setExpanded(expanded);
	}

	/**
	 * Sets the expansion state of the expandable using the given target.
	 *
	 * @param expanded
	 *            the new expansion state of this component.
	 * @param target
	 *            target to perform rendering on
	 */
	public void setExpanded(boolean expanded, AjaxRequestTarget target) {
		expandableScope.setExpanded(expanded, target);
	}

	@Override
	public void setLabel(IModel<String> label) {
		setExpandableLabel(label);
		setCollapsableLabel(label);
	}

	@Override
	public void setLabel(String label) {
		setLabel(new Model<>(label));
	}

	/**
	 * Sets the Collector to capture user input into
	 *
	 * @param model
	 *            the new model
	 */
	public void setModel(IModel<T> model) {
		// A null model is replaced by an empty Model, so getModel never returns null; the input
		// component is rebound to the new model.
		if (model == null) {
			setDefaultModel(new Model<T>());
			if (inputComponent != null) {
				inputComponent.setDefaultModel(getModel());
			}
		} else {
			setDefaultModel(model);
			if (inputComponent != null) {
				inputComponent.setDefaultModel(getModel());
			}
		}
	}

	/**
	 * Sets the object of the model capturing the user input
	 *
	 * @param object
	 *            the new model object
	 */
	public void setModelObject(String object) {
		// The object is a String whatever T is, so this only fits models that accept String
		// values.
		setDefaultModelObject(object);
	}

	/**
	 * Sets a new label for the submit action
	 *
	 * @param label
	 */
	public void setSubmitLabel(final IModel<String> label) {
		submitLabel = label;
	}

	/**
	 * Sets a new label for the submit action
	 *
	 * @param label
	 */
	public void setSubmitLabel(final String label) {
		if (label == null) {
			submitLabel = null;
		} else {
			submitLabel = new Model<>(label);
		}
	}
}
