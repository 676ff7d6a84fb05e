package dlab.web.behaviors;

import dlab.util.arg.Arg;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.FormComponent;

/**
 * Sets the input tag's type attribute.
 * 
 */
public class InputType extends Behavior {

  /**
   * Types of HTML5 text fields.
   * <code>COLOR, DATE, DATETIME, DATETIME_LOCAL, EMAIL, MONTH, NUMBER, RANGE, SEARCH,
   * TEL, TIME, URL, WEEK</code>
   */
  public static enum Type {
    COLOR,
    DATE,
    DATETIME,
    DATETIME_LOCAL,
    EMAIL,
    MONTH,
    NUMBER,
    RANGE,
    SEARCH,
    TEL,
    TIME,
    URL,
    WEEK,
  }

  private static final long serialVersionUID = 1L;

  private Type type;

  /**
   * Construct a new input type behavior for the given type.
   * 
   * @param type
   *          The type
   */
  public InputType(Type type) {
    Arg.notNull(type, "type");
    this.type = type;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onComponentTag(Component component, ComponentTag tag) {
    // Applies only to form components; any other component fails here during rendering.
    Arg.isInstanceOf(component, FormComponent.class);
    // Constants map to HTML names, for example DATETIME_LOCAL becomes "datetime-local".
    tag.getAttributes().put("type", type.name().toLowerCase().replaceAll("_", "-"));
    super.onComponentTag(component, tag);
  }
}
