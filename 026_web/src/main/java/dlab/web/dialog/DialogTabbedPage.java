package dlab.web.dialog;

import dlab.web.tabpanel.TabPanel;
import dlab.web.tabpanel.WrappedTabPanel;

import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

/**
 * Base class for pages that are used to display in modal windows and should have tabs.
 */
public abstract class DialogTabbedPage extends DialogPage
{

    /**
     * Read-only counterpart of DialogTabbedEditablePage with plain ITab tabs and no submit
     * handling.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Adds the css class {@code dialogContent} to the tab content panel.
     */
    static class AssignDialogContentCSS implements IVisitor<Component, Void>
    {
        /**
         * Marks the first child with id "panel" with the css class dialogContent and stops
         * descending below it, so nested components of the same id are left alone.
         */
        public void component(Component component, IVisit<Void> visit)
        {
            if ("panel".equals(component.getId()))
            {
                // The modifier replaces any existing class attribute of that component.
                component.add(new AttributeModifier("class", "dialogContent"));
                visit.dontGoDeeper();
            }
        }
    }

    /**
     * Null until createDialogContent runs; getSelectedTab and setSelectedTab depend on it.
     */
    private WrappedTabPanel tabPanel;

    public DialogTabbedPage()
    {
        super();
    }

    /**
     * @param responsePageClass
     * @param responseParameters
     */
    public DialogTabbedPage(final Class<? extends Page> responsePageClass, final PageParameters responseParameters)
    {
        super(responsePageClass, responseParameters);
    }

    /**
     * @param model
     */
    public DialogTabbedPage(final IModel<?> model)
    {
        super(model);
    }

    /**
     * @param model
     * @param responsePageClass
     * @param responseParameters
     */
    public DialogTabbedPage(final IModel<?> model, final Class<? extends Page> responsePageClass,
            final PageParameters responseParameters)
    {
        super(model, responsePageClass, responseParameters);
    }

    /**
     * Creates the page using a model and presets the selected tab index
     *
     * @param model model object which will be wrapped by a form
     * @param tabIndex preselected tab index
     */
    public DialogTabbedPage(final IModel<?> model, final int tabIndex)
    {
        this(model);
        // Works only if the delegated constructor has already built the tab panel through
        // createDialogContent.
        setSelectedTab(tabIndex);
    }

    /**
     * Creates a page with dialogs
     * 
     * @param model model object which will be wrapped by a form
     * @param tabIndex the preselected tab index
     * @param responsePageClass
     * @param responseParameters
     */
    public DialogTabbedPage(final IModel<?> model, final int tabIndex, final Class<? extends Page> responsePageClass,
            final PageParameters responseParameters)
    {
        this(model, responsePageClass, responseParameters);
        setSelectedTab(tabIndex);
    }

    /**
     * Creates a page with dialogs
     * 
     * @param model model object which will be wrapped by a form
     * @param tabIndex the preselected tab index
     * @param responsePage
     */
    public DialogTabbedPage(final IModel<?> model, final int tabIndex, final Page responsePage)
    {
        this(model, responsePage);
        setSelectedTab(tabIndex);
    }

    /**
     * Constructor with a model object and a response page
     * 
     * @param model the wrapped model object
     * @param responsePage
     */
    public DialogTabbedPage(final IModel<?> model, final Page responsePage)
    {
        super(model, responsePage);
    }

    /**
     * @param responsePage
     */
    public DialogTabbedPage(final Page responsePage)
    {
        super(responsePage);
    }

    /**
     * @param parameters
     */
    public DialogTabbedPage(final PageParameters parameters)
    {
        super(parameters);
    }

    /** {@inheritDoc} */
    @Override
    public WrappedTabPanel createDialogContent(final String id)
    {
        // The wrapper css class is fetched from this page on each call, so overriding
        // getTabPanelWrapperCssClass takes effect without replacing the panel.
        this.tabPanel = new WrappedTabPanel(id, createTabs())
        {
            private static final long serialVersionUID = 1L;

            /** {@inheritDoc} */
            @Override
            public String getTabPanelWrapperCssClass()
            {
                return DialogTabbedPage.this.getTabPanelWrapperCssClass();
            }

            /** {@inheritDoc} */
            @Override
            public TabPanel createTabPanel(final String id, final List<? extends ITab> tabs)
            {
                return new TabPanel(id, tabs)
                {
                    private static final long serialVersionUID = 1L;

                    private Component contentPanel;

                    /** {@inheritDoc} */
                    @Override
                    protected void onBeforeRender()
                    {
                        super.onBeforeRender();
                        // A tab switch, also by Ajax, replaces the content child, so the new one
                        // gets the css class as well.
                        if (get(TAB_PANEL_ID) != contentPanel)
                        {
                            contentPanel = get(TAB_PANEL_ID);
                            visitChildren(new AssignDialogContentCSS());
                        }
                    }
                };
            }
        };

        // Runs once at creation; the tab panel assigns the class again to each fresh "panel" child.
        this.tabPanel.visitChildren(new AssignDialogContentCSS());
        return this.tabPanel;
    }

    /**
     * @return the list of tabs
     */
    public abstract List<ITab> createTabs();

    /**
     * @return the selected tab index
     */
    public int getSelectedTab()
    {
        return this.tabPanel.getSelectedTab();
    }

    /**
     * Returns the css class for the wrapper {@code DIV} of the tab panel. The wrapper is used to adjust the margin of
     * the panel.
     * <p>
     * The default implementation returns {@code null} for no additional css class. Overwrite this if you need a margin.
     * 
     * @return the css class
     */
    public String getTabPanelWrapperCssClass()
    {
        // Null means no extra class on the wrapper.
        return null;
    }

    /**
     * @param tabIndex the selected tab index
     */
    public void setSelectedTab(final int tabIndex)
    {
        this.tabPanel.setSelectedTab(tabIndex);
    }
}
