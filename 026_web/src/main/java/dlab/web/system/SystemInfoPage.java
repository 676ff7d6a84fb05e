package dlab.web.system;

import dlab.web.actions.ActionLink;
import dlab.web.dialog.DialogPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * The system information page, containing all information about the system.
 *
 */
public class SystemInfoPage extends DialogPage {

    private static final long serialVersionUID = 1L;

    /**
     * All setup happens in init, so the page has its titles and close action before it is
     * rendered.
     */
    public SystemInfoPage() {
        init();
    }

    private void init() {
        // the title of this page
        setPageTitle(new StringResourceModel("systemInfoPageTitle", this, new Model(this)));
        // Page title and dialog title use separate resource keys and can therefore differ.
        setDialogTitle(new StringResourceModel("systemInfoTitle", this, new Model(this)));

        // define the action links
        addDialogAction(
                new ActionLink(getNavigationConfig().getLabelClose(), getNavigationConfig().getAccessKeyClose()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void onClick() {
                // close the dialog
                SystemInfoPage.this.activateResponse();
            }
        });
    }

    /**
     * Create the dialog content showing the technical information.
     * @param id Wicket component id.
     */
    @Override
    public Panel createDialogContent(final String id) {
        // Called with the Wicket id the dialog chooses for its content area; the content is a
        // TecInfoPanel.
        return(new TecInfoPanel(id));
    }

}
