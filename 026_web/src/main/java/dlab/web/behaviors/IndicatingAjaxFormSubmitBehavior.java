package dlab.web.behaviors;

import dlab.web.actions.AjaxMaskDecorator;

import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.ajax.form.AjaxFormSubmitBehavior;
import org.apache.wicket.markup.html.form.Form;

/**
 * Same as {@link AjaxFormSubmitBehavior} but using a {@link AjaxMaskDecorator}.
 * 
 */
public class IndicatingAjaxFormSubmitBehavior extends AjaxFormSubmitBehavior {

  private static final long serialVersionUID = 1L;

  /**
   * Create a new ajax behavior for the given event and form.
   * 
   * @param form
   *          The form that this ajax behavior will be associated with. The form should have an id.
   * @param event
   *          The event this behaviour is to be associated with (e.g. 'onclick', 'onchange' etc)
   */
  public IndicatingAjaxFormSubmitBehavior(Form<?> form, String event) {
    super(form, event);
  }

  /**
   * Create a new ajax behavior for the given event on the onload event.
   * 
   * @param event
   *          The event this behaviour is to be associated with (e.g. 'onclick', 'onchange' etc)
   */
  public IndicatingAjaxFormSubmitBehavior(String event) {
    super(event);
  }

  /**
   * @return a mask decorator for the component's markup id
   */
  protected IAjaxCallListener getAjaxCallDecorator() {
    // The listener is only built here; this method is not an override, so nothing in this class
    // adds it to the ajax attributes.
    return new AjaxMaskDecorator(getComponent().getMarkupId(true), true);
  }
}
