package dlab.web.tabpanel;

import dlab.web.actions.AjaxMaskDecorator;
import dlab.web.behaviors.AccessKey;

import java.io.Serializable;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

/**
 * This TabPanel, that is able to check the validation state of the tabpanels
 * contents. A tab is added to a form, so we can validate components. The tab
 * parameters itself will be validated on listener call.
 * 
 * If we have a tabPanel, which fails to validate on saveOrUpdate() calls (eg.
 * for password fields, that are always set to null and are not set from UI, we
 * can add the components to a special container and validate the container
 * before we add the container to a form.
 * 
 */
public class EditableTabPanel extends TabPanel {

    private ITabSelectListener tabSelectListener;

    private static final long serialVersionUID = 1L;

    /**
     * Records its result on the currently selected tab, so isCurrentTabValid() reads what the last
     * visit found.
     */
    private class TabValidatorVisitor implements IVisitor<Component, Void>,
            Serializable {

        private static final long serialVersionUID = 1L;

        public TabValidatorVisitor() {
            // Starts optimistic: the tab counts as valid unless a visited component fails.
            setCurrentTabValid(true);
        }

        public void component(Component component, IVisit<Void> visit) {
            // Hidden components are skipped, so fields on invisible parts of the tab never block
            // switching.
            if (component instanceof FormComponent
                    && component.isVisibleInHierarchy()) {
                ((FormComponent) component).validate();
                if (!((FormComponent) component).isValid()) {
                    setCurrentTabValid(false);
                    // The first invalid component is enough to keep the tab, so the rest of the
                    // tree is not validated.
                    visit.stop();
                }
            }
        }
    }

    public EditableTabPanel(String id, ITabSelectListener listener,
            List<? extends IValidateableTab> tabs) {
        super(id, tabs);

        tabSelectListener = listener;

    }

    public EditableTabPanel(String id, ITabSelectListener listener,
            IValidateableTab... tabs) {
        super(id, tabs);

        tabSelectListener = listener;

    }

    public boolean isCurrentTabValid() {
        return ((IValidateableTab) getTabs().get(getSelectedTab())).isValid();
    }

    @Override
    protected WebMarkupContainer newLink(String linkId, final int index) {
        AjaxSubmitLink _result = new AjaxSubmitLink(linkId) {

            private static final long serialVersionUID = 1L;

            /**
             * sets the selected tab if the current tab is valid
             */
            @Override
            protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
                // Validation must run before the check below, because isCurrentTabValid() only
                // reports the flag this visit sets.
                getForm().visitChildren(new TabValidatorVisitor());

                if (isCurrentTabValid()) {
                    if (tabSelectListener != null) {
                        // The listener is told before the selection changes, while
                        // getSelectedTab() still returns the tab being left.
                        tabSelectListener.onTabSelect(index);
                    }
                    setSelectedTab(index);
                }
                // update tabpanel
                if (target != null) {
                    // The panel is repainted even when the switch was refused, so validation
                    // messages on the current tab show up.
                    target.add(EditableTabPanel.this);
                }
            }

            @Override
            protected void updateAjaxAttributes(
                    AjaxRequestAttributes attributes) {
                attributes.getAjaxCallListeners().add(
                        new AjaxMaskDecorator(getMarkupId(true), false));
                super.updateAjaxAttributes(attributes);
            }
        };

        // Only indexes 0 to 8 get a key; later tabs get none.
        if (isGenerateAccessKeys() && index < TabPanel.ACCESS_KEYS.length) {
            char _accessKey = TabPanel.ACCESS_KEYS[index];
            _result.add(new AccessKey(_accessKey));
        }

        return _result;

    }

    /**
     * Writes to the selected tab, so the selection must not change between validating and reading
     * the result.
     */
    private void setCurrentTabValid(boolean tabValid) {
        ((IValidateableTab) getTabs().get(getSelectedTab()))
                .setValid(tabValid);
    }

}
