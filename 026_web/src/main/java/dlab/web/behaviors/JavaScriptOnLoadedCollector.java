package dlab.web.behaviors;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnLoadHeaderItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Collector behavior that gathers onLoad contributions for the whole page and outputs them to the
 * header of the attached component.
 * </p>
 * 
 */
public class JavaScriptOnLoadedCollector extends Behavior {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(JavaScriptOnLoadedCollector.class);

  private StringBuilder contribution;

  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(Component component, IHeaderResponse response) {
    if (logger.isDebugEnabled() && contribution != null) {
      logger.debug(new StringBuilder("Contributing javascript on load string collection: ").append(contribution.toString()).toString());
    }

    // Nothing is rendered while no contribution has been added.
    if (contribution != null) {
      response.render(OnLoadHeaderItem.forScript(contribution.toString()));
    }

    // Cleared after each render so collected scripts are emitted once and not repeated on the next
    // render.
    contribution = null;
  }

  /**
   * Adds a string to the contribution collection.
   * 
   * @param contribution
   *          The header contribution that should be added to the script collection
   */
  public void addHeaderString(final String contribution) {
    if (logger.isDebugEnabled()) {
      logger.debug(new StringBuilder("Adding javascript on load contribution string: ").append(contribution).toString());
    }

    if (this.contribution == null) {
      this.contribution = new StringBuilder();
    }

    // Pieces are joined with no separator, so each must end its own statement, for example with a
    // semicolon.
    this.contribution.append(contribution);
  }
}
