package dlab.web.priority;

import dlab.api.content.ocm.IPriorityControlInfo;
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
import org.apache.wicket.util.string.Strings;

/**
 * Diese Klasse beinhaltet ein AutocompleteTextField. Die Vorschlagwerte orientieren sich dabei an
 * dem PriorityControlInfo und werden dynamisch geladen
 * 
 *
 */
public class AutoCompletePriorityField extends AutoCompleteTextField<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Das Model, das den Locale bereitstellt
     */
    private IModel<Locale> locale;

    /**
     * Das Model mit dem Priority Control Info Objekt, das die Vorschlagwerte liefert
     */
    private IModel<? extends IPriorityControlInfo> priorityInfo;

    /**
     * Konstruktor
     * 
     * @param id
     *            Id der Komponente
     * @param priorityInfo
     *            the priority info model
     * @param locale
     *            a data language
     */
    public AutoCompletePriorityField(final String id, final IModel<? extends IPriorityControlInfo> priorityInfo,
            final IModel<Locale> locale) {
        // Without a model argument the field relies on the parent component's model.
        super(id, String.class);
        this.priorityInfo = priorityInfo;
        this.locale = locale;
        // Both constructors must set priorityInfo and locale before init, because the hint model
        // reads this component later.
        init();
    }


    /**
     * Konstruktor
     * 
     * @param id
     *            Id der Komponente
     * @param model
     *            Model, das einen String enthält
     * @param priorityInfo
     *            the priority info model
     * @param locale
     *            a data language
     * 
     */
    public AutoCompletePriorityField(final String id, final IModel<String> model,
            final IModel<? extends IPriorityControlInfo> priorityInfo, final IModel<Locale> locale) {
        super(id, model, String.class, new AutoCompleteSettings());
        this.priorityInfo = priorityInfo;
        this.locale = locale;
        init();
    }

    /**
     * Funktion zum Ermitteln aller möglichen Vorschlagwerte
     * 
     * @return List von Strings mit den Prioritätswerten
     */
    private List<String> getAllChoices() {
        // priorityInfo must be non-null here; getChoices and getPredefinedValues both fail with
        // NullPointerException otherwise.
        return ((IPriorityControlInfo) priorityInfo.getObject()).getPriorityValues();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.wicket.extensions.ajax.markup.html.autocomplete.AutoCompleteTextField#getChoices(java.lang.String)
     */
    @Override
    protected Iterator<String> getChoices(final String input) {
        List<String> allChoices = getAllChoices();
        // An empty input returns no suggestions, so the list only opens after the first character.
        if (Strings.isEmpty(input) || allChoices == null || (allChoices != null && allChoices.isEmpty()))
            return Collections.<String> emptyList().iterator();
        else {
            List<String> selectedChoices = new ArrayList<String>();
            for (String s : allChoices) {
                // Matching is a case-insensitive prefix test; for example input "ho" matches
                // "Hoch" but not "sehr hoch".
                if (s.toLowerCase().startsWith(input.toLowerCase())) {
                    selectedChoices.add(s);
                }
            }
            return selectedChoices.iterator();
        }
    }

    /**
     * Liefert den Locale aus dem Locale-Model, sonst den Locale der Komponente.
     * 
     * @return den Locale der Komponente.
     */
    public Locale getDiverseLocale() {
        // Falls back to the component locale when the locale model is absent or holds null.
        if (locale == null) {
            return super.getLocale();
        } else if (locale.getObject() == null) {
            return super.getLocale();
        } else {
            return locale.getObject();
        }
    }

    /**
     * Erzeugt und liefert einen String, der alle möglichen Vorschlagwerte enthält.
     * 
     * @return den String
     */
    public String getPredefinedValues() {
        // getPriorityValues must not return null here, unlike in getChoices, or toArray throws.
        return StringUtils.toString(getAllChoices().toArray(new String[] {}), getDiverseLocale());
    }

    /**
     * Initialisierung der Komponente
     */
    private void init() {
        // The resource string is resolved against this component as model, so the hint text can
        // read properties such as predefinedValues.
        add(new Hint((IModel) new StringResourceModel("preDefinedValuesHint", this, new Model(this))));
    }

    @Override
    protected void onModelChanged() {
        // leere Eingaben werden als null im Model gespeichert
        if (getModelObject() != null && Strings.isEmpty((CharSequence) getModelObject())) {
            setModelObject(null);
        }
        super.onModelChanged();
    }
}
