package dlab.web.behaviors;

import org.apache.wicket.behavior.Behavior;

/**
 * Behavior without own logic.
 */
public class HideIfEmpty extends Behavior {

  /**
   * Carries no behavior of its own; its presence on a component is what matters.
   */
  private static final long serialVersionUID = 1L;
}
