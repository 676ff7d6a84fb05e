package dlab.web.dialog;

import dlab.web.tabpanel.EditableTabPanel;
import dlab.web.tabpanel.ITabSelectListener;
import dlab.web.tabpanel.IValidateableTab;
import dlab.web.tabpanel.WrappedEditableTabPanel;

import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Dialog page whose content is a tab panel of validateable tabs; a tab switch submits the form, so
 * a flag tells that submit apart from a real save.
 */
public abstract class DialogTabbedEditablePage extends DialogEditablePage
{
    private static final long serialVersionUID = 1L;

    /**
     * Marks a tab switch so that the following form submit does not trigger {@link #onSubmit()}.
     */
    private class TabSelectListener implements ITabSelectListener
    {
        private static final long serialVersionUID = 1L;

        /** {@inheritDoc} */
        public void onTabSelect(int tabIndex)
        {
            // Set before the form's onSubmit runs for the same request, so that submit only resets
            // the flag instead of saving.
            tabSelected = true;
        }
    }

    private boolean tabSelected;

    /**
     * Only assigned in createDialogContent; getSelectedTab and setSelectedTab fail with a
     * NullPointerException until that has run.
     */
    private WrappedEditableTabPanel tabPanel;

    public DialogTabbedEditablePage()
    {
        super();
    }

    /**
     * @param responsePageClass
     * @param responseParameters
     */
    public DialogTabbedEditablePage(final Class<? extends Page> responsePageClass, final PageParameters responseParameters)
    {
        super(responsePageClass, responseParameters);
    }

    /**
     * @param model
     */
    public DialogTabbedEditablePage(final IModel<?> model)
    {
        super(model);
    }

    /**
     * @param model
     * @param responsePageClass
     * @param responseParameters
     */
    public DialogTabbedEditablePage(final IModel<?> model, final Class<? extends Page> responsePageClass,
            final PageParameters responseParameters)
    {
        super(model, responsePageClass, responseParameters);
    }

    /**
     * Creates the page using a model and presets the selected tab index
     *
     * @param model model object which will be wrapped by a form
     * @param tabIndex the preselected tab index
     */
    public DialogTabbedEditablePage(final IModel<?> model, final int tabIndex)
    {
        this(model);
        // Relies on the delegated constructor having already built the dialog content; otherwise
        // tabPanel is still null here.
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
    public DialogTabbedEditablePage(final IModel<?> model, final int tabIndex,
            final Class<? extends Page> responsePageClass, final PageParameters responseParameters)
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
    public DialogTabbedEditablePage(final IModel<?> model, final int tabIndex, final Page responsePage)
    {
        this(model, responsePage);
        setSelectedTab(tabIndex);
    }

    /**
     * @param model
     * @param responsePage
     */
    public DialogTabbedEditablePage(final IModel<?> model, final Page responsePage)
    {
        super(model, responsePage);
    }

    /**
     * @param responsePage
     */
    public DialogTabbedEditablePage(final Page responsePage)
    {
        super(responsePage);
    }

    /**
     * @param parameters
     */
    public DialogTabbedEditablePage(final PageParameters parameters)
    {
        super(parameters);
    }

    /** {@inheritDoc} */
    @Override
    public WrappedEditableTabPanel createDialogContent(final String id)
    {
        // Tabs come from the abstract createTabs, so a subclass must not depend on its own
        // constructor fields there, since they may not be set yet.
        this.tabPanel = new WrappedEditableTabPanel(id, new TabSelectListener(), createTabs())
        {
            private static final long serialVersionUID = 1L;

            /** {@inheritDoc} */
            @Override
            public String getTabPanelWrapperCssClass()
            {
                return DialogTabbedEditablePage.this.getTabPanelWrapperCssClass();
            }

            /** {@inheritDoc} */
            @Override
            public EditableTabPanel createTabPanel(final String id, final ITabSelectListener listener,
                    final List<? extends IValidateableTab> tabs)
            {
                return new EditableTabPanel(id, listener, tabs)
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
                            visitChildren(new DialogTabbedPage.AssignDialogContentCSS());
                        }
                    }
                };
            }
        };

        // Must run after the panel is built so the visitor finds the content child with id
        // "panel".
        this.tabPanel.visitChildren(new DialogTabbedPage.AssignDialogContentCSS());
        return this.tabPanel;
    }

    /** {@inheritDoc} */
    @Override
    public Form<?> createForm(final String id)
    {
        Form<?> _form = new Form<Object>(id)
        {
            private static final long serialVersionUID = 1L;

            /** {@inheritDoc} */
            @Override
            public void onSubmit()
            {
                // A set flag is consumed by exactly one submit: the next submit after a tab switch
                // is skipped and the flag is cleared, and the one after that calls onSubmit again.
                if (!tabSelected)
                {
                    DialogTabbedEditablePage.this.onSubmit();
                }
                else
                {
                    tabSelected = false;
                }
            }
        };
        // Multipart is always on, so tabs can hold file uploads.
        _form.setMultiPart(true);

        return _form;
    }

    /**
     * @return the list of tabs
     */
    public abstract List<IValidateableTab> createTabs();

    /**
     * @return the selected tab index
     */
    public int getSelectedTab()
    {
        // Delegates to the panel; see the note on tabPanel for when this may be called.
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
        return null;
    }

    /**
     * @param tabIndex sets the selected tab index
     */
    public void setSelectedTab(final int tabIndex)
    {
        this.tabPanel.setSelectedTab(tabIndex);
    }
}
