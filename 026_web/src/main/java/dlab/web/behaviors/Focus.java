package dlab.web.behaviors;

import dlab.util.text.StringUtils;
import dlab.web.page.DatenlaborPage;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnLoadHeaderItem;

/**
 * Behavior for automatic placing focus on a component.
 * 
 */
public class Focus extends Behavior {

  private static final long serialVersionUID = 1L;

  /**
   * The component to focus on.
   */
  private Component         component;

  /**
   * Flag to indicated that the focus behavior will be removed after first evaluation.
   */
  private boolean           temporary        = true;

  /**
   * Constructor.
   */
  public Focus() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param temporary
   *          flag to indicated that the focus behavior will be removed after first evaluation
   */
  public Focus(boolean temporary) {
    this.temporary = temporary;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void bind(Component component) {
    super.bind(component);

    this.component = component;
    // The placeholder tag keeps the markup id in the page even when the component is hidden, so
    // the script lookup by id still finds an element.
    component.setOutputMarkupPlaceholderTag(true);
  }

  /**
   * This focus behavior should not evaluated if it is part of a "list page"
   * 
   * @return true if the page jumps to an anchor on page load
   */
  private boolean isJumpToAnchorOnLoad() {
    // Needs bind to have run first; before that the component field is null.
    Page _page = component.getPage();
    if (_page instanceof DatenlaborPage) {
      return StringUtils.isNotEmpty(((DatenlaborPage) _page).getJumpToAnchorOnLoad());
    }
    return false;
  }

  /**
   * The component to focus.
   * 
   * @param component
   *          The component
   * @return true if this behavior is temporary to this component.
   */
  public boolean isTemporary(Component component) {
    return temporary;
  }

  /**
   * Simulate the focus-effect by adding the autofocus-tag to the component-tag.
   * 
   * {@inheritDoc}
   */
  @Override
  public void onComponentTag(Component component, ComponentTag tag) {
    super.onComponentTag(component, tag);

    // When the page jumps to an anchor on load, no focus is set, so the browser does not scroll
    // away from that anchor.
    if (!isJumpToAnchorOnLoad()) {
      tag.getAttributes().put("autofocus", "autofocus");
    }
  }

  /**
   * Set the focus on the component using javascript if page does not jump to anchor on load.
   * 
   * {@inheritDoc}
   */
  @Override
  public void renderHead(Component component, IHeaderResponse response) {
    if (!isJumpToAnchorOnLoad()) {
      // The attribute alone may not work in every browser, so focus is also set by script once the
      // page has loaded.
      response.render(OnLoadHeaderItem.forScript(new StringBuilder().append("document.getElementById('")
          .append(component.getMarkupId(true)).append("').focus()").toString()));
    }
  }

}
