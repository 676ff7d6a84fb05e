/*
 * Suggests status values from an IStatusControlInfo while the user types, and fills in the default
 * status whenever the field is empty. getChoices prefix-matches the input against getStatusValues,
 * and getPredefinedValues joins all values, using the locale from getDiverseLocale, for the hint
 * added in init. The default is written into the model in init, before each render and after each
 * model change, so clearing the field brings the default back.
 */
package dlab.web.status;

import dlab.api.content.ocm.IStatusControlInfo;
import dlab.util.text.StringUtils;
import dlab.web.behaviors.Hint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.extensions.ajax.markup.html.autocomplete.AutoCompleteSettings;
import org.apache.wicket.extensions.ajax.markup.html.autocomplete.AutoCompleteTextField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class AutoCompleteStatusField extends AutoCompleteTextField<String> {
    private static final long serialVersionUID = 1L;
    private IModel<Locale> locale;
    private IModel<? extends IStatusControlInfo> statusInfo;

    public AutoCompleteStatusField(String id, IModel<? extends IStatusControlInfo> statusInfo, IModel<Locale> locale) {
	// No model is passed here, so the getDefaultModel check in init decides whether a default can
	// be written at construction.
	super(id, String.class);
	this.statusInfo = statusInfo;
	this.locale = locale;
	init();
    }

    public AutoCompleteStatusField(String id, IModel<String> model, IModel<? extends IStatusControlInfo> statusInfo,
	    IModel<Locale> locale) {
	super(id, model, String.class, new AutoCompleteSettings());
	this.statusInfo = statusInfo;
	this.locale = locale;
	init();
    }

    private List<String> getAllChoices() {
	return statusInfo.getObject().getStatusValues();
    }

    @Override
    protected Iterator<String> getChoices(String input) {
	List<String> allChoices = getAllChoices();

	// Empty input yields no suggestions, so the list only appears once something is typed.
	if (StringUtils.isEmpty(input)) {
	    List<String> emptyList = Collections.emptyList();
	    return emptyList.iterator();
	}

	// A null or empty value list from the status info also yields no suggestions.
	if ((allChoices == null) || ((allChoices != null) && allChoices.isEmpty())) {
	    List<String> emptyList = Collections.emptyList();
	    return emptyList.iterator();
	} else {
	    List<String> selectedChoices = new ArrayList<String>();

	    for (String s : allChoices) {
		// Case-insensitive prefix match using the default locale: input "op" matches "Open" but
		// not "Reopened".
		if (s.toLowerCase().startsWith(input.toLowerCase())) {
		    selectedChoices.add(s);
		}
	    }

	    return selectedChoices.iterator();

	}
    }

    public Locale getDiverseLocale() {
	// Falls back to the component's own locale when no locale model was given or it holds null.
	if (locale == null) {
	    return super.getLocale();
	} else if (locale.getObject() == null) {
	    return super.getLocale();
	} else {
	    return locale.getObject();
	}
    }

    public String getPredefinedValues() {
	// Treats a null result of getStatusValues as no values, as getChoices does.
	List<String> allChoices = getAllChoices();
	if (allChoices == null) {
	    allChoices = Collections.emptyList();
	}
	return StringUtils.toString(allChoices.toArray(new String[0]), getDiverseLocale());

    }

    private void init() {
	add(new Hint(new StringResourceModel("preDefinedValuesHint", this, new Model(this))));
	// Fills in the default once at construction when a model is present; setDefaultValue repeats
	// this before each render and after each model change.
	if ((getDefaultModel() != null) && (StringUtils.isEmpty(getModelObject())) && (statusInfo.getObject() != null)) {
	    setModelObject(statusInfo.getObject().getDefaultStatusValue());
	}
    }

    @Override
    protected void onBeforeRender() {
	// Runs before super so the default is already in the model when the field and its children
	// render.
	setDefaultValue();
	super.onBeforeRender();
    }

    @Override
    protected void onModelChanged() {
	setDefaultValue();
	super.onModelChanged();
    }

    private void setDefaultValue() {
	if ((StringUtils.isEmpty(getModelObject())) && (statusInfo.getObject() != null)) {
	    setModelObject(statusInfo.getObject().getDefaultStatusValue());
	}
    }
}
