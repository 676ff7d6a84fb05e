/*
 * Renders a checklist's header row: static column labels, a +/- toggle for hour tracking, and four
 * wrapped hour totals read from the owning Checklist. The totals come from detachable models that
 * ask the list once per request. Visibility works on two levels, recalculated in onConfigure.
 * Wrappers show only when the list uses hour tracking and the user has made it visible. The value
 * labels inside hide when hideHourTotals(true) was called, which Checklist does for its
 * closed-list header while open items remain. The toggle flips and persists the list's visibility
 * setting, then re-renders the whole list.
 */
package dlab.memyak.checklist;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.actions.IndicatingAjaxActionLink;

import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;

public class ChecklistHeaderPanel<T extends IChecklistItem> extends Panel implements IVisibilityCalculator {
  /**
   * Computes its text on every getObject instead of holding a value: "-" while hour columns are
   * visible, "+" while hidden.
   */
  private class HourTrackingToggleLabel extends Model<String> {

    private static final long serialVersionUID = 1L;

    public String getToggleText() {
      return list.isHourTrackingVisible() ? "-" : "+";
    }


    @Override
    public String getObject() {
      return getToggleText();
    }
  }

  /**
   * The figure is loaded once per request, formatted for the panel's locale, and discarded on
   * detach, so the next render reflects stored changes.
   */
  private class TotalHoursModel extends LoadableDetachableModel<String> {

    private static final long serialVersionUID = 1L;

    @Override
    protected String load() {
      return StringUtils.toString(list.getHours(), 0, 0, true, getLocale());
    }

  }

  private class TotalHoursRemainingModel extends LoadableDetachableModel<String> {

    private static final long serialVersionUID = 1L;

    @Override
    protected String load() {
      return StringUtils.toString(list.getHoursRemaining(), 0, 0, true, getLocale());
    }

  }

  private class TotalHoursSpentModel extends LoadableDetachableModel<String> {

    private static final long serialVersionUID = 1L;

    @Override
    protected String load() {
      return StringUtils.toString(list.getHoursSpent(), 0, 0, true, getLocale());
    }

  }

  /**
   * Set through hideHourTotals before configure; when true it hides the four value labels but
   * leaves their wrappers and captions alone.
   */
  private boolean hideHours;

  private Label hours;

  private Label hoursSpent;

  private Label hoursRemaining;

  /**
   * The total column is a HoursTotal component given the list itself, unlike the other three,
   * which are plain labels over models.
   */
  private HoursTotal hoursTotal;

  private static final long serialVersionUID = 1L;
  private Checklist<T, ?> list;
  private WebMarkupContainer totalHoursWrapper;
  private WebMarkupContainer totalHoursSpentWrapper;
  private WebMarkupContainer totalHoursRemainingWrapper;
  private WebMarkupContainer totalHoursTotalWrapper;

  public ChecklistHeaderPanel(String id, Checklist<T, ?> list) {
    super(id);
    Arg.notNull(list, "list");
    this.list = list;
    init();
  }

  /**
   * Recomputes the wrapper and value flags on every configure, so changes to the toggle or to open
   * items take effect on the next render.
   */
  public boolean calculateVisibility() {
    totalHoursWrapper.setVisibilityAllowed(list.isUseHourTracking() && list.isHourTrackingVisible());
    totalHoursSpentWrapper.setVisibilityAllowed(list.isUseHourTracking() && list.isHourTrackingVisible());
    totalHoursRemainingWrapper.setVisibilityAllowed(list.isUseHourTracking() && list.isHourTrackingVisible());
    totalHoursTotalWrapper.setVisibilityAllowed(list.isUseHourTracking() && list.isHourTrackingVisible());
    hours.setVisibilityAllowed(!hideHours);
    hoursSpent.setVisibilityAllowed(!hideHours);
    hoursRemaining.setVisibilityAllowed(!hideHours);
    hoursTotal.setVisibilityAllowed(!hideHours);
    
    
    return isVisibilityAllowed();
  }

  private IndicatingAjaxActionLink createHourTrackingToggle(String id) {
    // The label model is evaluated at render time, so the same link shows "+" or "-" without being
    // rebuilt.
    IndicatingAjaxActionLink hourTrackingToggle = new IndicatingAjaxActionLink(id, new HourTrackingToggleLabel(), null) {
      private static final long serialVersionUID = 1L;

      // The toggle exists only for lists that use hour tracking.
      @Override
      public boolean calculateVisibility() {
        setVisibilityAllowed(list.isUseHourTracking());
        return isVisibilityAllowed();
      }

      // Adding the whole list to the Ajax target re-renders the item rows along with this header;
      // a null target skips the partial update.
      public void onClick(AjaxRequestTarget target) {
        list.setHourTrackingVisible(!list.isHourTrackingVisible());
        if (target != null) {
          target.add(list);
        }
      };
    };

    return hourTrackingToggle;
  }

  protected IModel<List<T>> getModel() {
    return list.getModel();
  }

  public void hideHourTotals(boolean hide) {
    hideHours = hide;
  }

  private void init() {
    add(createHourTrackingToggle("hourTrackingToggle"));
    add(new Label("outline", getString("outlineLabel")));
    add(new Label("what", getString("whatLabel")));
    add(new Label("who", getString("whoLabel")));

    add(totalHoursWrapper = new WebMarkupContainer("totalHoursWrapper"));
    // Placeholder tags keep a hidden wrapper in the markup, so an Ajax refresh can show it again
    // after the toggle.
    totalHoursWrapper.setOutputMarkupPlaceholderTag(true);
    totalHoursWrapper.add(new Label("totalHoursLabel", getString("totalHoursLabel")));
    totalHoursWrapper.add(hours = new Label("totalHours", new TotalHoursModel()));

    add(totalHoursSpentWrapper = new WebMarkupContainer("totalHoursSpentWrapper"));
    totalHoursSpentWrapper.setOutputMarkupPlaceholderTag(true);
    totalHoursSpentWrapper.add(new Label("totalHoursSpentLabel", getString("totalHoursSpentLabel")));
    totalHoursSpentWrapper.add(hoursSpent = new Label("totalHoursSpent", new TotalHoursSpentModel()));

    add(totalHoursRemainingWrapper = new WebMarkupContainer("totalHoursRemainingWrapper"));
    totalHoursRemainingWrapper.setOutputMarkupPlaceholderTag(true);
    totalHoursRemainingWrapper.add(new Label("totalHoursRemainingLabel", getString("totalHoursRemainingLabel")));
    totalHoursRemainingWrapper.add(hoursRemaining = new Label("totalHoursRemaining", new TotalHoursRemainingModel()));

    add(totalHoursTotalWrapper = new WebMarkupContainer("totalHoursTotalWrapper"));
    totalHoursTotalWrapper.setOutputMarkupPlaceholderTag(true);
    totalHoursTotalWrapper.add(new Label("totalHoursTotalLabel", getString("totalHoursTotalLabel")));
    totalHoursTotalWrapper.add(hoursTotal = new HoursTotal("totalHoursTotal", list));
  }

  /**
   * Visibility is set before the parent's onConfigure runs, so it reflects the current toggle and
   * the state of the open items.
   */
  @Override
  protected void onConfigure() {
    calculateVisibility();
    super.onConfigure();
  }

}
