/*
 * Multi-select Select2 field whose choices are plain person strings found by a directory search.
 * The selected values are bound to the given string model through ModelAdapter.toCollection with a
 * comma separator. The anonymous provider uses each string as both its id and its display text, so
 * no lookup is needed between an id and a choice.
 */
package dlab.web.person;

import com.vaynberg.wicket.select2.Response;
import com.vaynberg.wicket.select2.TextChoiceProvider;

import dlab.web.behaviors.AutoCompletePersonBehavior;
import dlab.web.model.ModelAdapter;
import dlab.web.select.Select2Multi;

import java.util.Collection;
import java.util.Set;

import org.apache.wicket.model.IModel;

/**
 * Ein mehrfach Autocomplete-Feld zur Auswahl von Personen
 */
public class AutoCompletePersonSelect2Multi extends Select2Multi<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Konstruktor
     * 
     * @param id
     *            Zugewiesene ID des Feldes
     * @param model
     *            Model, das die ausgewählten personen enthält
     */
    public AutoCompletePersonSelect2Multi(String id, IModel<String> model) {
        super(id, ModelAdapter.toCollection(model, ","), new TextChoiceProvider<String>() {

            private static final long serialVersionUID = 1L;

            @Override
            protected String getDisplayText(String choice) {
                return choice;
            }

            @Override
            protected Object getId(String choice) {
                // Returning the string itself as id lets toChoices hand the submitted ids straight
                // back as the selected values.
                return choice;
            }

            @Override
            public void query(String term, int page, Response<String> response) {
                Set<String> choices = AutoCompletePersonBehavior.searchDirectory(term, null);
                response.addAll(choices);
                // More results are signalled only when the response holds exactly 15 entries, so
                // 14 or 16 entries both report no further page.
                response.setHasMore(response.size() == 15);
            }

            @Override
            public Collection<String> toChoices(Collection<String> ids) {
                return ids;
            }
        });

        // anzahl der Buchstaben, nach denen die Suche gestartet wird
        getSettings().setMinimumInputLength(1);

    }

}
