/*
 * Action that activates one view through an inner link. The link is an Ajax link with a progress
 * indicator when the view allows Ajax activation, and a plain link otherwise. Either link forwards
 * its click to the matching abstract onClick. Label and access-key calls go to that inner link.
 * Before each render the label is rebuilt from the view, and the link is hidden whenever the view
 * is not visible.
 */
package dlab.memyak.navigation;

import dlab.api.memyak.view.IView;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.AbstractActionLink;
import dlab.web.actions.ActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.link.AbstractLink;
import org.apache.wicket.model.IModel;

public abstract class ViewNavActionLink extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private IView view;

  /**
   * This field is set in init, and every delegating getter and setter depends on it.
   */
  private AbstractActionLink activator;

  public ViewNavActionLink(final IView view) {
    setView(view);
    // init reads the view, so setView must run first. A null view fails there.
    init();
  }

  public ViewNavActionLink(final String id, final IView view) {
    super(id);
    setView(view);
    init();
  }

  @Override
  public boolean calculateVisibility() {
    // wenn die View nicht anzuzeigen ist, dann soll auch der entsprechende Link verborgen sein
    setVisibilityAllowed(getView().calculateVisibility());
    return super.calculateVisibility();
  }

  public char getAccessKey() {
    return activator.getAccessKey();
  }

  public IModel<String> getLabel() {
    return activator.getLabel();
  }

  public AbstractLink getLink() {
    return activator.getLink();
  }

  public IView getView() {
    return view;
  }

  private void init() {
    if (getView().isAjaxActivationAllowed()) {
      add(activator = new IndicatingAjaxActionLink("viewActivator") {
        private static final long serialVersionUID = 1L;
        public void onClick(final AjaxRequestTarget target) {
          ViewNavActionLink.this.onClick(target);
        }
      });
    } else {
      add(activator = new ActionLink("viewActivator") {
        private static final long serialVersionUID = 1L;
        public void onClick() {
          ViewNavActionLink.this.onClick();
        }
      });
    }
    // With escaping off, the marker div added in onBeforeRender renders as HTML.
    activator.setEscapeModelStrings(false);
  }

  @Override
  protected void onBeforeRender() {
    if (view != null) {
      // The marker is added only when the view both asks for indication and has content. For
      // example, a view labelled Inbox with content shows the star div followed by Inbox.
      if (view.indicateContent() && view.hasContent()) {
        activator.setLabel(new StringBuilder("<div class=\"messageIndicator\">*</div>").append(view.getLabel(getLocale())).toString());
      } else {
        activator.setLabel(view.getLabel(getLocale()));
      }
    }
    super.onBeforeRender();
  }

  protected abstract void onClick();

  protected abstract void onClick(AjaxRequestTarget target);

  public void setAccessKey(char accessKey) {
    activator.setAccessKey(accessKey);
  }

  public void setAccessKey(IModel<String> accessKey) {
    activator.setAccessKey(accessKey);
  }

  public void setAccessKey(String accessKey) {
    activator.setAccessKey(accessKey);
  }

  @Override
  public void setLabel(IModel<String> actionLabel) {
    activator.setLabel(actionLabel);
  }

  @Override
  public void setLabel(String actionLabel) {
    activator.setLabel(actionLabel);
  }

  /**
   * A new view changes the label and visibility, but not the link type chosen in init.
   */
  public void setView(final IView view) {
    this.view = view;
  }
}
