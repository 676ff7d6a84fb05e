package dlab.memyak.versioning;

import dlab.api.content.versioning.IVersionControl;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.web.list.TextListItem;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import org.apache.wicket.model.LoadableDetachableModel;

/**
 * Wicket model for available choices as provider for a dropdown.
 * Load operation returns a localised label for every choice plus the choice
 * identification.
 */
public class VersioningChoices
extends LoadableDetachableModel<ArrayList<TextListItem>> {
	/**
	 * The class version id.
	 */
	private static final long serialVersionUID = 1L;

	
	@Override
	protected ArrayList<TextListItem> load() {
		Locale _locale = DatenlaborSession.get().getLocale();
		ArrayList<TextListItem> _result = new ArrayList<TextListItem>();
		// EnumSet iterates in declaration order, so the choices keep the enum order.
		Set<IVersionControl.VersioningAction> _types = EnumSet.allOf(IVersionControl.VersioningAction.class);
		for (IVersionControl.VersioningAction _t : _types) {
			_result.add(new TextListItem(_t.name(), 
				PropertyResource.getString(VersioningChoices.class, _locale, _t.name())));
		}
		return _result;
	}
	
	/**
	 * Returns a textual, readable account of the semantics of the given choice.
	 * The explanation is dependent on the current user locale.
	 * @param action Versioning type to show explanation for, cannot be null.
	 * @return Explanation flow text for the given type. 
	 */
	public static String getExplanation(IVersionControl.VersioningAction action) {
		Arg.notNull(action, "action");
		// Explanation keys are the enum name followed by "_EXPLANATION", for example
		// ON_DEMAND_EXPLANATION.
		return PropertyResource.getString(VersioningChoices.class, 
				DatenlaborSession.get().getLocale(), action.name() + "_EXPLANATION");
	}
}
