/*
 * Base Wicket container that renders a D3 chart. Each instance gets a unique id from UID, and
 * onComponentTagBody emits an empty div with that id followed by a self-invoking script whose body
 * comes from the subclass's visualize(), so the script can locate its own div. onInitialize
 * contributes the d3 script to the page header. onConfigure feeds calculateVisibility into
 * visibilityAllowed, which hides the chart whenever the session's browser key is MSIE. The static
 * constants give subclasses a shared font size, palette, stroke width and default width.
 */
package dlab.web.d3;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.uid.UID;
import dlab.web.behaviors.HeaderJavaScriptContribution;
import dlab.web.browser.BrowserKey;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Component;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.model.IModel;

public abstract class D3Visualizer<T> extends WebMarkupContainer implements IVisibilityCalculator
{
  private static final long serialVersionUID = 1L;

  /**
   * The font size that is used in visualizations.
   */
  public static final int FONT_SIZE = 12;

  /**
   * The COLORS to be used in visualizations.
   */
  public static final String[] COLORS = { "#6aa4bc", "#be688a", "#fb8fbc", "#c44b26", "#f05f2e",
      "#a9a9a9", "#dee0e3" };

  /**
   * The default stroke width of visualized objects in px.
   */
  public static final int STROKE_WIDTH = 2;

  /**
   * The default width for visualizations.
   */
  public static final int WIDTH = 1000;

  public static void addHeaderContributions(Component component)
  {
    component.add(new HeaderJavaScriptContribution(D3JSReference.INSTANCE));
  }

  public static boolean isIE()
  {
    DatenlaborSession session = DatenlaborSession.get();
    return session.getBrowserKey().equals(BrowserKey.MSIE);
  }

  /**
   * The id of the chart container.
   */
  private String visualizationId;

  public D3Visualizer(String id)
  {
    super(id);
    visualizationId = UID.createUid();
    // The placeholder keeps an element in the markup while the chart is hidden, so Ajax updates
    // can still target it.
    setOutputMarkupPlaceholderTag(true);
  }

  public D3Visualizer(String id, IModel<T> model)
  {
    super(id, model);
    visualizationId = UID.createUid();
    setOutputMarkupPlaceholderTag(true);
  }

  @Override
  public boolean calculateVisibility()
  {
    // For example, on a session whose browser key is MSIE the component is hidden even when
    // visibility is allowed.
    setVisible(isVisibilityAllowed() && !isIE());
    return isVisible();
  }

  public String getVisualizationId()
  {
    return visualizationId;
  }

  @Override
  public void onComponentTagBody(MarkupStream markupStream, ComponentTag openTag)
  {
    replaceComponentTagBody(markupStream,
        openTag,
        "<div id=\"" + getVisualizationId() + "\"></div><script>(function() {" + visualize() + "})();</script>");
  }

  @Override
  protected void onConfigure()
  {
    setVisibilityAllowed(calculateVisibility());
    super.onConfigure();
  }

  @Override
  protected void onInitialize()
  {
    setEscapeModelStrings(false);
    // The script is added to the page head so that d3 is loaded before the inline script in the
    // body runs.
    addHeaderContributions(getPage());
    super.onInitialize();
  }

  public abstract String visualize();
}
