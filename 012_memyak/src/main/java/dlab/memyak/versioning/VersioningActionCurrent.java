package dlab.memyak.versioning;

import dlab.api.memyak.content.IGenericContent;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.web.actions.AbstractAction;
import dlab.web.behaviors.Hint;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.model.IModel;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.LoadableDetachableModel;

/**
 * Label only action for displaying the versioning action of the content
 * in the given model.
 * The label is the localised name of the versioning action the given content has,
 * the hint is its explanation.
 * <p>
 * Visible only, if the content is not {@linkplain IGenericContent#hasSoftRemovalMarker() soft deleted},
 * the user is {@linkplain IGenericContent#isAllowedToEdit() allowed to edit} it, and it is neither
 * {@linkplain IGenericContent#isCheckedIn() checked in} nor locked.
 */
public class VersioningActionCurrent
extends AbstractAction {
	/**
	 * The class version id.
	 */
	private static final long serialVersionUID = 1L;

	/** Wicket model of the content whose versioning action is shown. */
	private IModel<? extends IGenericContent> content;

	
	/**
	 * Loads the explanation of the current versioning action as hint.
	 */
	private class HintModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;
		
		@Override
		protected String load() {
			// Requires the content to have a versioning action; a null action fails Arg.notNull in
			// getExplanation.
			return VersioningChoices.getExplanation(content.getObject().getVersioningAction());
		}
	}


	/**
	 * Loads the localised name of the current versioning action as label.
	 */
	private class LabelModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		@Override
		protected String load() {
			// The enum name is the resource key, the same key VersioningChoices uses for its
			// dropdown labels.
			String _key = content.getObject().getVersioningAction().name();
			return PropertyResource.getString(VersioningChoices.class,
					DatenlaborSession.get().getLocale(), _key);
		}
	}


	/**
	 * Typed constructor requiring a {@linkplain IGenericContent model}
	 * whose versioning action is shown.
	 * @param content Wicket model, the versioning action shall be 
	 * shown for, cannot be null.
	 * @param hint When set to true, the css class explanation is
	 * added to the component.
	 * @see #VersioningActionCurrent(String, IModel, boolean)
	 */
	public VersioningActionCurrent(IModel<? extends IGenericContent> content, boolean hint) {
		Arg.notNull(content, "content");
		this.content = content;
		if (hint) {
			// This replaces any existing class attribute with "explanation".
			add(new AttributeModifier("class", "explanation"));
		}
		init();
	}

	/**
	 * Typed constructor requiring a {@linkplain IGenericContent model}
	 * whose versioning action is shown.
	 * @param id Wicket component ID, cannot be null or empty string.
	 * @param content Wicket model, the versioning action shall be 
	 * shown for, cannot be null.
	 * @param hint When set to true, the css class explanation is
	 * added to the component.
	 * @see #VersioningActionCurrent(IModel, boolean)
	 */
	public VersioningActionCurrent(String id, IModel<? extends IGenericContent> content, boolean hint) {
		super(id);
		Arg.notNull(content, "content");
		this.content = content;
		if (hint) {
			add(new AttributeModifier("class", "explanation"));
		}
		init();
	}	
	
	@Override
	public boolean calculateVisibility() {
		// Reads the model object four times; the content must not be null.
		setVisibilityAllowed(
				!content.getObject().hasSoftRemovalMarker() &&
				content.getObject().isAllowedToEdit() &&
				!content.getObject().isCheckedIn() &&
				!content.getObject().isLocked());
				
		return isVisibilityAllowed();
	}
	
	/**
	 * Always empty!
	 */
	public char getAccessKey() {
		/* always empty, because there is no UI element to be actually accessed
		 * with the click of a button combination. */
		return Character.MIN_VALUE;
	}

	/**
	 * Not supported, the label is derived from the versioning action.
	 */	
	public IModel<String> getLabel() {
		// Throws because the label comes from LabelModel, so callers of the AbstractAction label
		// API get this exception.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Initialises the action label with the versioning action used for the document.
	 */
	private void init() {
		// Escaping is turned off, so the localised label and hint strings are rendered as markup.
		setEscapeModelStrings(false);
		Label _label = new Label("label", new LabelModel());
		_label.add(new Hint(new HintModel()));
		add(_label);
	}
	
	@Override
	protected void onBeforeRender() {
		// Visibility is recomputed on every render, because the state of the content can change
		// between requests.
		calculateVisibility();
		super.onBeforeRender();
	}	
	
	/**
	 * Not supported, this component has no access key.
	 */
	public void setAccessKey(char accessKey) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported, this component has no access key.
	 */
	public void setAccessKey(IModel<String> accessKey) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Not supported, this component has no access key.
	 */
	public void setAccessKey(String accessKey) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Disabled, because the label in this component is derived from the
	 * versioning action of the content in the {@linkplain #VersioningActionCurrent(IModel, boolean) given
	 * model}.
	 */
	@Override
	public void setLabel(IModel<String> actionLabel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Disabled, because the label in this component is derived from the
	 * versioning action of the content in the {@linkplain #VersioningActionCurrent(IModel, boolean) given
	 * model}.
	 */
	@Override
	public void setLabel(String actionLabel) {
		throw new UnsupportedOperationException();
	}
}
