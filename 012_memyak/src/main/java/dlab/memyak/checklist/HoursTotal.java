/*
 * Shows the total hours of an hour-tracking object as a label, either as hours or as days of eight
 * hours, with an optional localized unit after the number. The inner model rebuilds the text from
 * the wrapped tracking model each time it is read, so the label follows changes to that data.
 * onConfigure compares the estimated hours with the total before each render and picks a CSS class
 * from the result.
 */
package dlab.memyak.checklist;

import dlab.api.content.checklist.IHourTracking;
import dlab.util.number.Numbers;
import dlab.util.text.StringUtils;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class HoursTotal extends Label
{
  private static final long serialVersionUID = 1l;

  /**
   * Holds the tracking data itself; the component's default model is an HourModel that reads its
   * text from this field.
   */
  private IModel<? extends IHourTracking> model;
  private boolean useDays;
  private boolean useLabel;

  private class HourModel extends Model<String>
  {
    private static final long serialVersionUID = 1l;

    /**
     * In day mode the total is divided by 8 before formatting, so a total of 20 shows as 2.5. The
     * unit is added only when the formatted number is not empty, so an empty total gets no unit on
     * its own.
     */
    public String getHoursText()
    {
      if (isUseDays())
      {
        String d = StringUtils.toString(Numbers.divide(getModelObject().getHoursTotal(), 8f), 1, 0, false, getLocale());
        if (isUseLabel() && StringUtils.isNotEmpty(d))
        {
          d += " " + getString("dLabel");
        }

        return d;
      }
      else
      {
        String h = StringUtils.toString(getModelObject().getHoursTotal(), 1, 0, false, getLocale());
        if (isUseLabel() && StringUtils.isNotEmpty(h))
        {
          h += " " + getString("hLabel");
        }

        return h;
      }
    }

    @Override
    public String getObject()
    {
      return getHoursText();
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public HoursTotal(String id, IHourTracking content)
  {
    super(id);

    // Wraps the plain object in a model so that both constructors read through the same field.
    this.model = new Model(content);
    setDefaultModel(new HourModel());
  }

  public HoursTotal(String id, IModel<? extends IHourTracking> model)
  {
    super(id);

    this.model = model;
    setDefaultModel(new HourModel());
  }

  private IHourTracking getModelObject()
  {
    return model.getObject();
  }

  public boolean isUseDays()
  {
    return useDays;
  }

  public boolean isUseLabel()
  {
    return useLabel;
  }

  /* (non-Javadoc)
   * @see org.apache.wicket.Component#onConfigure()
   */
  @Override
  protected void onConfigure()
  {
    Float hours = getModelObject().getHours();
    Float hoursTotal = getModelObject().getHoursTotal();
    Float remain = getModelObject().getHoursRemaining();

    // The first matching branch wins. With hours 10 and total 12 the class is hoursTotalGR, and
    // with 12 and 10 it is hoursTotalLE. Equal values go on to the last check, which also needs
    // remaining to be null or 0. In any other case no class is added.
    if ((hours != null) && (hoursTotal != null) && (hours < hoursTotal))
    {
      add(new AttributeModifier("class", "hoursTotalGR")
      {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isTemporary(Component component)
        {
          // The modifier is temporary, so it is dropped after each render and adding a new one on
          // every configure does not build up.
          return true;
        }
      });
    }
    else if ((hours != null) && (hoursTotal != null) && (hours > hoursTotal))
    {
      add(new AttributeModifier("class", "hoursTotalLE")
      {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isTemporary(Component component)
        {
          return true;
        }
      });
    }
    else if (hoursTotal != null && (remain == null || (remain != null && remain.floatValue() == 0)))
    {
      add(new AttributeModifier("class", "hoursTotal")
      {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isTemporary(Component component)
        {
          return true;
        }
      });
    }

    super.onConfigure();
  }

  public void setUseDays(boolean useDays)
  {
    this.useDays = useDays;
  }

  public void setUseLabel(boolean useLabel)
  {
    this.useLabel = useLabel;
  }

}
