package dlab.web.person;

import dlab.web.behaviors.AutoCompletePersonBehavior;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.label.AjaxTextArea;

import org.apache.wicket.model.IModel;

/**
 * Ein Autocomplete-Feld zur Auswahl von Personen
 */
public class AutoCompletePersonTextArea extends AjaxTextArea {

    private static final long serialVersionUID = 1L;

    /**
     * Konstruktor
     * 
     * @param id
     *            Zugewiesene ID des Feldes
     * @param model
     *            Model, das die aktuelle Person enthält
     */
    public AutoCompletePersonTextArea(String id, IModel<String> model) {
        // Both behaviors are added after super so they attach to the finished text area.
        super(id, model);
        // hier wird die Klasse zur autovervollständigung angemeldet
        add(new ExpandingTextAreaBehavior());
        add(new AutoCompletePersonBehavior());
    }



    /**
     * Ajax Update des Feldes deaktivieren
     * 
     * @return false
     */
    @Override
    public boolean isAjaxUpdate() {
        // Returning false turns off the per-change Ajax update of AjaxTextArea for this field.
        return false;
    }

}
