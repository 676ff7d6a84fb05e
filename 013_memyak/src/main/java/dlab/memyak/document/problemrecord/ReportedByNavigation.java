/*
 * Ajax link that filters the enclosing workspace page down to entries reported by the current
 * user. Clicking it sets the page's search query from the session user's display name, then
 * broadcasts a refresh event breadth-first from the page so listening components can re-render.
 * Both constructors run init, which sets the CSS class, turns off access keys, and attaches a
 * localized label and tooltip hint. The link hides itself while the page shows the workspace's
 * start-up document.
 */
package dlab.memyak.document.problemrecord;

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

/**
 * Navigation for the '[reportedBy=you]' searchQuery.
 */
public class ReportedByNavigation extends IndicatingAjaxActionLink {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor to create a stub.
	 */
	public ReportedByNavigation() {    
    init();
  }
	
	/**
	 * @param id
   *            id of this component
	 */
	public ReportedByNavigation(String id) {
		super(id);

    init();
	}
	
  @Override
  public boolean calculateVisibility() {
    // The result is stored through setVisibilityAllowed, so the returned value and the component's
    // allowed flag always agree; on a start-up document both are false.
    setVisibilityAllowed(!isStartUpDocument());
    
    return isVisibilityAllowed();
  }
	
  @Override
	public char getAccessKey() {
		return 0;
	}

  @Override
	public IModel<String> getLabel() {
		return null;
	}
	
	/**
   * @return the workspace page
   */
	private WorkspacePage getWorkspacePage() {
    // Returns null while the link is not attached to a page, which isStartUpDocument treats as not
    // being a start-up document.
    return (WorkspacePage) findPage();
  }

	/**
   * Initialize the action.
   */
	private void init() {		
	  add(new AttributeModifier("class", "actionPathNavigation"));
		
		// do not use accessKeys
		setAccessKey("");
		        
    setLabel(new StringResourceModel("reportedByLabel", this, new Model<ReportedByNavigation>(this)));
    // Escaping is switched off so markup inside the localized label text is rendered rather than
    // shown literally.
    setEscapeModelStrings(false);

    // show a hint as a tooltip
    add(new Hint(new StringResourceModel("reportedByHint", this, new Model<ReportedByNavigation>(this))));
	}
	
	private boolean isStartUpDocument() {
		WorkspacePage page = getWorkspacePage();
    if (page != null && page.isStartUpDocument()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onClick(AjaxRequestTarget target) {
    Page page = getPage();
    // On pages that are not IWorkspacePage instances the click changes nothing and sends no
    // refresh.
    if (page instanceof IWorkspacePage) {
    	((IWorkspacePage)page).setSearchQuery("[reportedBy=" + DatenlaborSession.get().getUserDisplayName() + "]");
      send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
    }
  }
}
