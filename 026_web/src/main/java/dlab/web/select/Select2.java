package dlab.web.select;

import com.vaynberg.wicket.select2.ApplicationSettings;
import com.vaynberg.wicket.select2.ChoiceProvider;
import com.vaynberg.wicket.select2.Select2Choice;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.HeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.PriorityHeaderItem;
import org.apache.wicket.model.IModel;

/**
 * A vastly improved single select component is included here.
 * <p>
 * Based on the awesome select2 js jquery plugin ({@link https
 * ://select2.github.io/}).
 * <p>
 * Use this class if need single-select.
 * <p>
 * Resides in {@link dlab.web.select} package.
 */
public class Select2<T> extends Select2Choice<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public Select2(final String id, IModel<T> model, ChoiceProvider<T> provider) {
        super(id, model, provider);
    }

    /**
     * Constructor.
     */
    public Select2(final String id, IModel<T> model) {
        super(id, model);
    }

    /**
     * Constructor.
     */
    public Select2(final String id) {
        super(id);
    }

    /**
     * @return a priority header item for the select2 CSS resource.
     */
    public static HeaderItem getCssResource() {
        // Priority header items render before ordinary ones, so page styles can override the
        // select2 CSS.
        return new PriorityHeaderItem(
                CssHeaderItem.forReference(ApplicationSettings.get().getCssReference()));
    }

    /** {@inheritDoc} */
    @Override
    protected void onInitialize() {
        // @formatter:off
        getPage().add(new Behavior() {

            private static final long serialVersionUID = 1L;

            @Override
            public void renderHead(Component component, IHeaderResponse response) {
                // Header items are de-duplicated by the framework, so several selects on one page
                // still load the stylesheet only once.
                response.render(getCssResource());
            }            
        });    
        // @formatter:on

        super.onInitialize();
    }
}
