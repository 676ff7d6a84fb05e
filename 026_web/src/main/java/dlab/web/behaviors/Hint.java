package dlab.web.behaviors;

import dlab.util.text.StringUtils;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Sets a component's hint.
 * 
 * 
 */
public class Hint extends Behavior {

  private static final long          serialVersionUID      = 1L;

  private IModel<String>             hint;

  /**
   * Get the Hint behavior from the given component if exists.
   * 
   * @param component
   *          The component
   * @return the hint behavior. Null if not defined
   */
  public static Hint getHint(Component component) {
    Hint _hint = null;

    if (component != null) {
      // Returns the first Hint found; any further Hint behaviors on the same component are
      // ignored.
      for (Behavior it : component.getBehaviors()) {
        if (it instanceof Hint) {
          _hint = (Hint) it;
          break;
        }
      }
    }
    return _hint;
  }

  /**
   * Creates a new instance.
   * 
   * @param hint
   *          the hint
   *          
   */
  public Hint(IModel<String> hint) {
    setHint(hint);
  }

  /**
   * Creates a new instance.
   * 
   * @param hint
   *          the hint
   *          
   */
  public Hint(String hint) {
    setHint(hint);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void detach(Component component) {
    // The model is detached so loadable models drop their cached value between requests.
    if (hint != null) {
      hint.detach();
    }
    super.detach(component);
  }

  /**
   * @return the model
   */
  public IModel<String> getHint() {
    return hint;
  }

  /**
   * @return the hint as a string.
   */
  public String getHintString() {
    // Null model and null object both map to an empty string, so callers never get null.
    return hint == null ? "" : hint.getObject() == null ? "" : hint.getObject();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onComponentTag(Component component, ComponentTag tag) {
    // An empty hint writes no title attribute at all instead of an empty one.
    if (StringUtils.isNotEmpty(getHintString())) {
      tag.put("title", getHintString());
    }
    super.onComponentTag(component, tag);
  }

  /**
   * @param hint
   *          the model to set
   */
  public void setHint(IModel<String> hint) {
    this.hint = hint;
  }

  /**
   * @param hint
   *          the hint to set
   */
  public void setHint(String hint) {
    // An existing model is reused and only its object is replaced.
    if (this.hint == null) {
      this.hint = new Model<String>();
    }
    this.hint.setObject(hint);
  }
}
