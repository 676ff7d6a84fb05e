package dlab.web.select;

import com.vaynberg.wicket.select2.ApplicationSettings;
import com.vaynberg.wicket.select2.ChoiceProvider;
import com.vaynberg.wicket.select2.Select2MultiChoice;

import dlab.web.behaviors.AutoCompletePlaceholderSymbol;

import java.util.Collection;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.HeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.PriorityHeaderItem;
import org.apache.wicket.model.IModel;

/**
 * A vastly improved multi-select component is included here.
 * <p>
 * Based on the awesome select2 jquery plugin ({@link https //select2.github.io/}).
 * <p>
 * Use this class if need multi-select.
 * <p>
 * Resides in {@link dlab.web.select} package.
 */
public class Select2Multi<T> extends Select2MultiChoice<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public Select2Multi(final String id, IModel<Collection<T>> model, ChoiceProvider<T> provider) {
        super(id, model, provider);
        // Every constructor adds the placeholder behavior, so all instances get it whichever
        // constructor is used.
        add(new AutoCompletePlaceholderSymbol());
    }

    /**
     * Constructor.
     */
    public Select2Multi(final String id, IModel<Collection<T>> model) {
        super(id, model);
        add(new AutoCompletePlaceholderSymbol());
    }

    /**
     * Constructor.
     */
    public Select2Multi(final String id) {
        super(id);
        add(new AutoCompletePlaceholderSymbol());
    }


    /**
     * @return a priority header item for the select2 CSS resource.
     */
    public static HeaderItem getCssResource() {
        // Same CSS reference as the single select, so both can share one stylesheet on a page.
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
                // Repeated renders of the same reference are merged by the header response, so
                // multiple selects do not duplicate the stylesheet.
                response.render(getCssResource());
            }            
        });    
        // @formatter:on

        super.onInitialize();
    }
}
