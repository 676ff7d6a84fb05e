package dlab.web.behaviors;

import dlab.web.actions.AjaxMaskDecorator;

import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;

/**
 * Same as {@link AjaxEventBehavior} but using a {@link AjaxMaskDecorator}.
 * 
 */
public abstract class IndicatingAjaxEventBehavior extends AjaxEventBehavior {

  private static final long serialVersionUID = 1L;

  /**
   * Create a new ajax behavior for the given event on the onload event.
   * 
   * @param event
   *          The event.
   */
  public IndicatingAjaxEventBehavior(final String event) {
    super(event);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
    // The mask is tied to the component's own markup id, forcing that id to be rendered.
    attributes.getAjaxCallListeners().add(new AjaxMaskDecorator(getComponent().getMarkupId(true), true));
    super.updateAjaxAttributes(attributes);
  }
}
