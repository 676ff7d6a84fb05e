package dlab.web.behaviors;

import java.util.Collections;
import java.util.Iterator;

import org.apache.wicket.Component;
import org.apache.wicket.extensions.ajax.markup.html.autocomplete.AutoCompleteBehavior;
import org.apache.wicket.extensions.ajax.markup.html.autocomplete.AutoCompleteSettings;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;

/**
 * A behavior to enable auto complection for text input fields. The extending classes must implement the
 * abstract search method that elaborates possible completions.
 * 
 */
public abstract class AutoCompleteTextBehavior extends AutoCompleteBehavior<String> {

	private static final long serialVersionUID = 1L;

	private static AutoCompleteSettings getAutoCompleteSettings() {
		AutoCompleteSettings settings = new AutoCompleteSettings();
		// The list is shown on focus and on empty input, so suggestions appear before any typing.
		settings.setShowListOnEmptyInput(true);
		settings.setShowListOnFocusGain(true);
		settings.setAdjustInputWidth(true);
		return settings;
	}

	/**
	 * (Default) Contructor.
	 */
	public AutoCompleteTextBehavior() {
		super(AutoCompleteDelimiterStringRenderer.instance(), getAutoCompleteSettings());
	}

	@Override
	protected Iterator<String> getChoices(String input) {
		Iterator<String> choices = search(input);
		return choices != null ? choices : Collections.<String> emptyIterator();
	}

	@Override
	protected void onBind() {
		super.onBind();

		// Enter is suppressed on the field so that accepting a suggestion does not submit the
		// form.
		getComponent().add(new OmitEnter());
	}

	@Override
	protected void onComponentTag(ComponentTag tag) {
		super.onComponentTag(tag);

		// The browser's own autocomplete is turned off so it does not overlay the suggestion list.
		tag.put("autocomplete", "off");
		// A "..." placeholder is added only if no PlaceholderText behavior is attached, so it
		// never overrides an explicit placeholder.
		if (!BehaviorUtils.hasAttached(getComponent(), PlaceholderText.class) && getComponent().isEnabled()) {
			tag.put("placeholder", "...");
		}
	}

	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		super.renderHead(component, response);

		// The second argument is a script id, so the setting is rendered only once per page even
		// with several fields.
		response.render(JavaScriptHeaderItem.forScript("Wicket.AutoCompleteSettings.enterHidesWithNoSelection = true;",
				"AutocompleteSettingsEnterHidesWithNoSelection"));
	}

	/**
	 * Gets the possible auto completion strings for the user's current input or null, if no possible
	 * completion exists.
	 * 
	 * @param input
	 *            The users current input
	 * @return The possible auto completion strings for the current input, or null, if no completion exists.
	 */
	protected abstract Iterator<String> search(String input);
}
