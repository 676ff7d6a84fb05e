/*
 * Supplies Select2 suggestions for component names. On first use it loads the full list of names
 * from ComponentsModel, then filters it by a case-insensitive substring match on each search term.
 * A choice's id, its object and its display text are all the same name string.
 */
package dlab.memyak.document.product;

import com.vaynberg.wicket.select2.Response;
import com.vaynberg.wicket.select2.TextChoiceProvider;

import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class ComponentChoiceProvider extends TextChoiceProvider<String> {

    private static final long serialVersionUID = 1L;

    private ComponentsModel componentsModel;
    /**
     * Transient, so it is not serialized with the page; after deserialization it is null again and
     * is reloaded on the next query.
     */
    private transient Collection<String> allComponents;

    public ComponentChoiceProvider(ComponentsModel componentsModel) {
        this.componentsModel = componentsModel;
    }

    private Collection<String> query(String query) {

        ArrayList<String> result = new ArrayList<String>(0);

        // The names are fetched only once per instance and reused for every later term typed in
        // the same select.
        if (this.allComponents == null) {
            allComponents = componentsModel.loadAllComponents();
        }

        if (allComponents != null) {
            for (String c : allComponents) {

                // Empty or null names are skipped. For example, the term "LOG" matches "logback"
                // and "slf4j-log4j", because both sides are lower-cased before indexOf.
                if (StringUtils.isNotEmpty(c) && c.toLowerCase().indexOf(query.toLowerCase()) >= 0) {
                    result.add(c);
                }
            }
        } else {
            return result;
        }

        return result;
    }

    @Override
    public void query(String term, int page, Response<String> response) {
        response.addAll(query(term));
        // a full page of 15 results signals that more may follow
        response.setHasMore(response.size() == 15);
    }

    /**
     * Ids already are the component names, so the selected ids are returned unchanged as the
     * choices.
     */
    @Override
    public Collection<String> toChoices(Collection<String> ids) {
        return ids;
    }

    @Override
    protected String getDisplayText(String choice) {
        return choice;
    }

    @Override
    protected Object getId(String id) {
        return id;
    }
}
