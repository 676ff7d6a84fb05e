/*
 * Shows an Ajax link that narrows the workspace page to items the logged-in user is responsible
 * for. A click sets a search query of the form "[responsibility=<display name>]" on the page and
 * broadcasts a refresh event. The label and hint come from string resources. The link is hidden
 * while the workspace page shows its start-up document.
 */
package dlab.memyak.task;

import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.memyak.templating.WorkspacePage;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class ResponsibilityNavigation extends IndicatingAjaxActionLink {

    private static final long serialVersionUID = 1L;

    public ResponsibilityNavigation() {
        init();
    }

    public ResponsibilityNavigation(String id) {
        super(id);
        init();
    }

    @Override
    public boolean calculateVisibility() {
        // Recomputed on each call, so the link reappears once the page leaves the start-up
        // document.
        setVisibilityAllowed(!isStartUpDocument());
        return isVisibilityAllowed();
    }

    @Override
    public char getAccessKey() {
        // Returns char 0 so no access key is rendered, matching the empty key set in init().
        return (char) 0;  // no access key
    }
    
    @Override
    public IModel<String> getLabel() {
        // the label is set in the init() method
        return null;
    }    
    
    private WorkspacePage getWorkspacePage() {
        // findPage() gives null while the link is not on a page; a page that is not a
        // WorkspacePage fails the cast.
        return (WorkspacePage) findPage();
    }

    /**
     * Sets the CSS class, the label and the hint
     */
    private void init() {
        add(new AttributeModifier("class", 
                "actionPathNavigation"));
        
        // Clears any access key together with getAccessKey(), which returns char 0.
        setAccessKey("");

        // add the label
        setLabel(new StringResourceModel("responsibilityLabel", this, new Model<ResponsibilityNavigation>(this)));
        // Escaping is off, so markup in the responsibilityLabel resource is rendered as HTML.
        setEscapeModelStrings(false);
        
        // add the hint
        add(new Hint(new StringResourceModel("responsibilityHint", this, new Model<ResponsibilityNavigation>(this))));
    }

    private boolean isStartUpDocument() {
        WorkspacePage page = getWorkspacePage();
        
        if (page != null && page.isStartUpDocument()) {
            return true;
        }
        return false;
    }
    
    public void onClick(AjaxRequestTarget target) {
        Page page = getPage();
        
        // On pages that are not an IWorkspacePage a click does nothing.
        if (page instanceof IWorkspacePage) {
            ((IWorkspacePage) page).setSearchQuery(new StringBuilder("[responsibility=").append(DatenlaborSession.get().getUserDisplayName()).append("]").toString());
            // The breadth-first broadcast from the page hands the Ajax target to every component,
            // so each can add itself to the response after the query changed.
            send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
        }
    }
}
