/*
 * Holds the burndown fields of a content item on top of the document content: story points, sprint
 * labels, release taggings and burndown flags. It also offers static null-tolerant helpers for
 * hours and point arithmetic. Points come in two forms: text setters parse the text into the
 * Float, and text getters format the Float back when no text is stored. Release taggings are
 * created lazily and get the workspace locale and a decorator on each read. Sprint labels are free
 * text, and their numbers are extracted on demand.
 */
package dlab.memyak.burndown;

import dlab.api.content.ocm.TransientContent;
import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.content.IBurndownContent;
import dlab.api.memyak.content.IHourTrackingContent;
import dlab.content.tagging.Tagging;
import dlab.content.tagging.TaggingDecorator;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.memyak.kanban.burndown.SprintNumber;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessageMap;
import dlab.web.session.DatenlaborSession;

import java.text.NumberFormat;
import java.util.Locale;

public class BurndownContent extends BurndownDocumentContent implements IBurndownContent
{
    /**
     * Null-tolerant sum: a null operand counts as absent, so add(2, null) gives 2, and the result
     * is null only when both operands are null.
     */
    public static Float add(Float x, Float y)
    {
        if (x == null || y == null)
        {
            if (x != null)
            {
                return x;
            }
            else if (y != null)
            {
                return y;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return x + y;
        }
    }

    /**
     * An explicit hoursRemaining wins; otherwise it is derived as hours minus hours spent. With
     * hours 8 and spent 3 the result is 5; with spent 10 the difference is negative and null is
     * returned; with spent null the full 8 is returned; with hours null the result is null.
     */
    public static Float getHoursRemaining(IHourTrackingContent content, Float hoursRemaining)
    {
        if (hoursRemaining != null)
        {
            return hoursRemaining;
        }
        else if (content != null)
        {
            Float _hours = content.getHours();
            Float _spentHours = content.getHoursSpent();

            if (_hours == null || _spentHours == null)
            {
                if (_hours != null)
                {
                    return _hours;
                }
            }
            else
            {
                if (_hours - _spentHours >= 0)
                {
                    return _hours - _spentHours;
                }
            }
        }

        return null;
    }

    /**
     * When remaining is set, the total is spent plus remaining; otherwise it is the larger of
     * planned hours and spent. Example: hours 8, spent 3, remaining null gives max(8, 3) = 8,
     * while remaining 2 gives 5 even though hours is 8. Null content gives null.
     */
    public static Float getHoursTotal(IHourTrackingContent content)
    {
        if (content != null)
        {
            Float _hours = content.getHours();
            Float _totalHours = add(content.getHoursSpent(), content.getHoursRemaining());

            Float _maxHours = max(_hours, _totalHours);

            if (content.getHoursRemaining() == null)
            {
                return _maxHours;
            }
            else
            {
                return _totalHours;
            }
        }

        return null;
    }

    /**
     * A non-empty text is kept as given; only an empty text is replaced by the points formatted in
     * the locale from DatenlaborSession.get(). The session is read only in that case. The result
     * is passed through trimWhiteSpace.
     */
    public static String getStoryPointsText(Float storyPoints, String storyPointsText)
    {
        if (StringUtils.isEmpty(storyPointsText) && storyPoints != null)
        {
            storyPointsText = StringUtils.toString(storyPoints, DatenlaborSession.get().getLocale());
        }

        return StringUtils.trimWhiteSpace(storyPointsText);
    }

    /**
     * Done means a done sprint is set and it yields a positive sprint number. Text with no
     * extractable number gives a null Integer and counts as not done.
     */
    public static boolean isDone(IBurndownContent content)
    {
        Integer _number = content.getDoneInSprint() != null ? content.getDoneInSprintNumber() : null;
        boolean _isDone = (_number != null && _number > 0);
        return _isDone;
    }

    /**
     * Null-tolerant maximum on the same rules as add: max(8, null) is 8, and two nulls give null.
     */
    public static Float max(Float x, Float y)
    {
        if (x == null || y == null)
        {
            if (x != null)
            {
                return x;
            }
            else if (y != null)
            {
                return y;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return Math.max(x, y);
        }
    }

    /**
     * Commas become dots before parsing with an English number format, so a comma is always read
     * as the decimal point. "2,5 pts" becomes "2.5 pts", the part before the first space is
     * parsed, and the result is 2.5; "1,000" gives 1.0.
     */
    public static Float parseStoryPoints(String text)
    {
        Float _result = null;

        if (text != null)
        {
            text = StringUtils.trimWhiteSpace(text);

            text = text.replaceAll(",", ".");

            // Any Throwable from parsing, such as a ParseException for text with no leading
            // number, leaves the result null instead of propagating.
            try
            {
                NumberFormat _formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);

                int _idx = text.indexOf(' ');

                if (_idx > 0)
                {
                    _result = _formatter.parse(text.substring(0, _idx)).floatValue();
                }
                else
                {
                    _result = _formatter.parse(text).floatValue();
                }
            }
            catch (Throwable error)
            {
                _result = null;
            }
        }

        // Negative values are clamped, so "-3" yields 0.
        if (_result != null && _result < 0)
        {
            _result = 0f;
        }

        return _result;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Both burndown flags start true, and their setters map null to false.
     */
    private boolean burndownEnabled = true;

    private boolean burndownSchedule = true;

    /**
     * Sprint labels are kept as free text; getDoneInSprintNumber and getRaisedInSprintNumber
     * extract a number from them on every call.
     */
    private String doneInSprint;

    private String raisedInSprint;

    private Float storyPoints;

    /**
     * Set once the default of 1 point has been applied, so getStoryPoints applies that default at
     * most once per instance.
     */
    private boolean storyPointsInitialized;

    /**
     * Text as entered; it may differ from storyPoints, e.g. the text "2,5 pts" alongside the value
     * 2.5.
     */
    private String storyPointsText;

    private ITagging scheduledReleaseOrVersion;

    private ITagging releaseOrVersion;

    /**
     * When set and non-empty, this tagging is returned by getReleaseOrVersion in place of
     * releaseOrVersion.
     */
    private ITagging fixedReleaseOrVersion;

    private Float storyPointsTotal;

    private String storyPointsTotalText;

    public String getDoneInSprint()
    {
        return doneInSprint;
    }

    public Integer getDoneInSprintNumber()
    {
        return SprintNumber.extractSprintNumberSilent(getDoneInSprint());
    }

    public String getRaisedInSprint()
    {
        return raisedInSprint;
    }

    public Integer getRaisedInSprintNumber()
    {
        return SprintNumber.extractSprintNumberSilent(getRaisedInSprint());
    }

    /**
     * Creates the tagging on first use, then on every call refreshes its workspace locale and
     * installs a decorator with null prefix and postfix. A non-empty fixed tagging is returned
     * instead, so setReleaseOrVersion(String) then writes its tag string into the fixed tagging
     * rather than into releaseOrVersion.
     */
    @TransientContent
    public ITagging getReleaseOrVersion()
    {
        if (releaseOrVersion == null)
        {
            releaseOrVersion = new Tagging();
        }

        releaseOrVersion.setLocale(getWorkspaceLocale());
        releaseOrVersion.setTaggingDecorator(new TaggingDecorator()
        {
            private static final long serialVersionUID = 1L;

            public String getTaggingPostfix(Locale locale)
            {
                return null;
            }

            public String getTaggingPrefix(Locale locale)
            {
                return null;
            }
        });

        if (fixedReleaseOrVersion != null && !fixedReleaseOrVersion.isEmpty())
        {
            return fixedReleaseOrVersion;
        }

        return releaseOrVersion;
    }

    /**
     * Same lazy creation and per-call locale and decorator refresh as getReleaseOrVersion, with no
     * fixed override.
     */
    public ITagging getScheduledReleaseOrVersion()
    {
        if (scheduledReleaseOrVersion == null)
        {
            scheduledReleaseOrVersion = new Tagging();
        }

        scheduledReleaseOrVersion.setLocale(getWorkspaceLocale());
        scheduledReleaseOrVersion.setTaggingDecorator(new TaggingDecorator()
        {
            private static final long serialVersionUID = 1L;

            public String getTaggingPostfix(Locale locale)
            {
                return null;
            }

            public String getTaggingPrefix(Locale locale)
            {
                return null;
            }
        });

        return scheduledReleaseOrVersion;
    }

    /**
     * A new item with no points gets 1 point on first read. After that the flag blocks the
     * default, so points later set to null stay null.
     */
    public Float getStoryPoints()
    {
        if (isNew() && storyPoints == null && !storyPointsInitialized)
        {
            storyPoints = 1f;
            storyPointsInitialized = true;
        }

        return storyPoints;
    }

    /**
     * The derived text is written back into the field, so after the first call the formatted
     * points are kept as if entered, and a later setStoryPoints does not change this text.
     */
    public String getStoryPointsText()
    {
        storyPointsText = BurndownContent.getStoryPointsText(getStoryPoints(), storyPointsText);
        return storyPointsText;
    }

    public Float getStoryPointsTotal()
    {
        return storyPointsTotal;
    }

    /**
     * Same write-back as getStoryPointsText, for the total; no default is applied to the total.
     */
    public String getStoryPointsTotalText()
    {
        storyPointsTotalText = BurndownContent.getStoryPointsText(getStoryPointsTotal(), storyPointsTotalText);
        return storyPointsTotalText;
    }

    public boolean isBurndownEnabled()
    {
        return burndownEnabled;
    }

    public boolean isBurndownSchedule()
    {
        return burndownSchedule;
    }

    /**
     * Always true; setClusterEnabled leaves it unchanged.
     */
    public boolean isClusterEnabled()
    {
        return true;
    }

    public Locale loadWorkspaceLocale()
    {
        return null;
    }

    public void setBurndownEnabled(Boolean enabled)
    {
        if (enabled == null)
        {
            burndownEnabled = false;
        }
        else
        {
            burndownEnabled = enabled;
        }
    }

    public void setBurndownSchedule(Boolean enabled)
    {
        if (enabled == null)
        {
            burndownSchedule = false;
        }
        else
        {
            burndownSchedule = enabled;
        }
    }

    public void setClusterEnabled(Boolean enabled)
    {
    }

    public void setDoneInSprint(String doneInSprint)
    {
        this.doneInSprint = doneInSprint;
    }

    public void setFixedReleaseOrVersion(ITagging releaseOrVersion)
    {
        this.fixedReleaseOrVersion = releaseOrVersion;
    }

    public void setRaisedInSprint(String raisedInSprint)
    {
        this.raisedInSprint = raisedInSprint;
    }

    public void setReleaseOrVersion(ITagging releaseOrVersion)
    {
        this.releaseOrVersion = releaseOrVersion;
    }

    public void setReleaseOrVersion(String releaseOrVersion)
    {
        getReleaseOrVersion().setTagString(releaseOrVersion);
    }

    public void setScheduledReleaseOrVersion(ITagging releaseOrVersion)
    {
        this.scheduledReleaseOrVersion = releaseOrVersion;
    }

    public void setScheduledReleaseOrVersion(String releaseOrVersion)
    {
        getScheduledReleaseOrVersion().setTagString(releaseOrVersion);
    }

    public void setStoryPoints(Float storyPoints)
    {
        this.storyPoints = storyPoints;
    }

    /**
     * Keeps the raw text and replaces storyPoints with its parsed value, which is null for
     * unparseable text.
     */
    public void setStoryPointsText(String text)
    {
        this.storyPointsText = text;
        this.storyPoints = BurndownContent.parseStoryPoints(text);
    }

    public void setStoryPointsTotal(Float storyPoints)
    {
        this.storyPointsTotal = storyPoints;
    }

    public void setStoryPointsTotalText(String text)
    {
        this.storyPointsTotalText = text;
        this.storyPointsTotal = BurndownContent.parseStoryPoints(text);
    }

    /**
     * Reads through the getters, so on a new item building this text applies the story-point
     * default of 1 as a side effect.
     */
    public String toString()
    {
        TextMessageMap _log = new TextMessageMap();

        _log.add("storyPoints", getStoryPoints());
        _log.add("totalStoryPoints", getStoryPointsTotal());
        _log.add("hours", getHours());
        _log.add("spentHours", getHoursSpent());
        _log.add("remainingHours", getHoursRemaining());
        _log.add("totalHours", getHoursTotal());
        _log.add("doneInSprint", getDoneInSprint());
        _log.add("raisedInSprint", getRaisedInSprint());
        _log.add("scheduledForSprint", getScheduledForSprint());
        _log.add("scheduledReleaseOrVersion", getScheduledReleaseOrVersion());
        _log.add("releaseOrVersion", getReleaseOrVersion());

        return _log.toString();
    }

}
