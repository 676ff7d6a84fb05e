/*
 * Holds the summed hour and story-point figures for one cockpit row, named by its cluster, and
 * derives completion ratios from them.
 */
package dlab.memyak.view.cockpit;

import dlab.util.arg.Arg;

import java.io.Serializable;

public class CockpitEntry implements Serializable
{
    /**
     * Names of the row that totals every item and of the row that collects untagged items;
     * CockpitContentProvider uses them as map keys alongside the tag names.
     */
    public static final String ROOT = "/";
    public static final String EMPTY = "//";

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Totals stay null until first set, and each getter reports null as 0.
     */
    private Float hours;
    private Float hoursSpent;
    private Float hoursRemaining;
    private Float hoursTotal;

    private Float storyPoints;
    private Float totalStoryPoints;
    private Float storyPointsDone;

    /**
     * Package-visible; the constructor sets it to true.
     */
    boolean visible;

    public CockpitEntry(String name)
    {
        setName(name);
        setVisible(true);
    }

    public float getHours()
    {
        return hours != null ? hours : 0;
    }

    /**
     * Share of baseline hours already spent, e.g. 30 spent of 40 gives 0.75. It returns 0 when
     * hours is zero or negative, which avoids dividing by zero.
     */
    public float getHoursCompleteBaseline()
    {
        return getHours() > 0 ? getHoursSpent() / getHours() : 0;
    }

    /**
     * The same ratio against the forecast total, e.g. 30 spent of a 60-hour forecast gives 0.5; it
     * returns 0 without a forecast.
     */
    public float getHoursCompleteForecast()
    {
        return getHoursTotal() > 0 ? getHoursSpent() / getHoursTotal() : 0;
    }

    public float getHoursRemaining()
    {
        return hoursRemaining != null ? hoursRemaining : 0;
    }

    public float getHoursSpent()
    {
        return hoursSpent != null ? hoursSpent : 0;
    }

    public float getHoursTotal()
    {
        return hoursTotal != null ? hoursTotal : 0;
    }

    public String getName()
    {
        return name;
    }

    public float getStoryPoints()
    {
        return storyPoints != null ? storyPoints : 0;
    }

    /**
     * Done story points over all story points, e.g. 5 done of 20 gives 0.25; it returns 0 when
     * there are no points.
     */
    public float getStoryPointsCompleteBaseline()
    {
        return getStoryPoints() > 0 ? getStoryPointsDone() / getStoryPoints() : 0;
    }

    public float getStoryPointsCompleteForecast()
    {
        return 0;
    }

    public float getStoryPointsDone()
    {
        return storyPointsDone != null ? storyPointsDone : 0;
    }

    public float getTotalStoryPoints()
    {
        return totalStoryPoints != null ? totalStoryPoints : 0;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setHours(Float hours)
    {
        this.hours = hours;
    }

    public void setHoursRemaining(Float hoursRemaining)
    {
        this.hoursRemaining = hoursRemaining;
    }

    public void setHoursSpent(Float hoursSpent)
    {
        this.hoursSpent = hoursSpent;
    }

    public void setHoursTotal(Float hoursTotal)
    {
        this.hoursTotal = hoursTotal;
    }

    /**
     * Arg.notEmpty checks the name before it is stored, and the constructor goes through this
     * setter too.
     */
    public void setName(String name)
    {
        Arg.notEmpty(name, "name");
        this.name = name;
    }


    public void setStoryPoints(Float storyPoints)
    {
        this.storyPoints = storyPoints;
    }

    public void setStoryPointsDone(Float points)
    {
        this.storyPointsDone = points;
    }

    public void setTotalStoryPoints(Float totalStoryPoints)
    {
        this.totalStoryPoints = totalStoryPoints;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
