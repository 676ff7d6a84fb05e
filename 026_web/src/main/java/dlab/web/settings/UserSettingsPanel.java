/*
 * Lets the user choose the session's time zone in a searchable Select2 box and shows the current
 * time in that zone. TimeZoneChoiceProvider filters the zone choices from TimeZoneHelper by the
 * typed term. TimeZoneSelectorModel reads and writes the time zone held in DatenlaborSession, so
 * the session is the state the selector and the time display share. Each change re-renders the
 * whole panel over Ajax, and the server-time label also refreshes itself on a timer.
 */
package dlab.web.settings;

import com.vaynberg.wicket.select2.Response;
import com.vaynberg.wicket.select2.TextChoiceProvider;

import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;
import dlab.web.label.SmartLabel;
import dlab.web.list.TextListItem;
import dlab.web.select.Select2;
import dlab.web.session.DatenlaborSession;
import dlab.web.timezone.TimeZoneHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.util.time.Duration;

public class UserSettingsPanel extends Panel {
    private static final long serialVersionUID = 1L;

    private class TimeZoneChoiceProvider extends TextChoiceProvider<TextListItem> {
	private static final long serialVersionUID = 1L;

	@Override
	public void query(String term, int page, Response<TextListItem> response) {
	    // Every matching item goes into one response; the page argument is not used, so all
	    // matches come back at once.
	    ArrayList<TextListItem> result = new ArrayList<TextListItem>();

	    Locale locale = getLocale();
	    for (TextListItem i : TimeZoneHelper.getAvailableTimeZoneChoices(locale)) {
		// Case-insensitive substring match on the label using the panel's locale, so the term
		// "ber" matches any label containing "Berlin".
		if (i.getLabel().toLowerCase(locale).contains(term.toLowerCase(locale))) {
		    result.add(i);
		}
	    }

	    response.addAll(result);
	}

	/**
	 * Linear search by zone id over the current choice list; it returns null when no choice has
	 * that name.
	 */
	private TextListItem findItem(String id) {
	    for (TextListItem i : TimeZoneHelper.getAvailableTimeZoneChoices(getLocale())) {
		if (StringUtils.isEqual(i.getName(), id)) {
		    return i;
		}
	    }
	    return null;
	}

	@Override
	public Collection<TextListItem> toChoices(Collection<String> ids) {
	    ArrayList<TextListItem> result = new ArrayList<TextListItem>();
	    // Ids with no matching choice are dropped, so the result can be shorter than the input.
	    for (String i : ids) {
		TextListItem item = findItem(i);
		if (item != null) {
		    result.add(item);
		}
	    }
	    return result;
	}

	@Override
	protected String getDisplayText(TextListItem choice) {
	    return choice.getLabel();
	}

	@Override
	protected Object getId(TextListItem choice) {
	    return choice.getName();
	}
    }

    private class TimeZoneSelectorModel extends Model<TextListItem> {
	private static final long serialVersionUID = 1L;

	@Override
	public TextListItem getObject() {
	    // A fresh item is built from the session on every call, so the selector always shows the
	    // session's current zone and nothing is cached in the model.
	    TextListItem item = new TextListItem();
	    item.setLabel(DatenlaborSession.get().getTimeZone().getDisplayName(getLocale()));
	    item.setName(DatenlaborSession.get().getTimeZone().getID());
	    return item;
	}

	@Override
	public void setObject(TextListItem object) {
	    DatenlaborSession session = DatenlaborSession.get();
	    // TimeZone.getTimeZone yields GMT for an id it does not recognise, so an unknown choice
	    // sets the session to GMT.
	    TimeZone timeZone = TimeZone.getTimeZone(object.getName());
	    session.setTimeZone(timeZone);
	}
    }

    private WebMarkupContainer timeZoneWrapper;
    private Label serverTime;

    public UserSettingsPanel(String id, IModel<Map<String, Object>> settings) {
	super(id);
	init();
    }

    private void init() {
	// The placeholder tag gives the panel a markup id, which the onchange handler's target.add
	// needs to replace it.
	setOutputMarkupPlaceholderTag(true);

	timeZoneWrapper = new WebMarkupContainer("timeZoneWrapper");
	add(timeZoneWrapper);

	Select2<TextListItem> timeZoneSelector = new Select2<TextListItem>("timeZoneSelector",
		new TimeZoneSelectorModel(), new TimeZoneChoiceProvider());
	timeZoneSelector.add(new AjaxFormComponentUpdatingBehavior("onchange") {
	    private static final long serialVersionUID = 1L;

	    @Override
	    protected void onUpdate(AjaxRequestTarget target) {
		// Re-rendering the whole panel is only possible when the update came through an Ajax
		// request that supplied a target.
		if (target != null) {
		    target.add(UserSettingsPanel.this);
		}
	    }
	});
	timeZoneWrapper.add(timeZoneSelector);

	SmartLabel timeZoneLabel = new SmartLabel("timeZoneLabel", new StringResourceModel("timeZoneLabel", this, null),
		timeZoneSelector);
	timeZoneWrapper.add(timeZoneLabel);

	// The panel itself is passed as the model of the resource string, so the property text can
	// draw values from the panel.
	timeZoneWrapper.add(serverTime = new Label("serverTime", new StringResourceModel("timeZoneServerTimeLabel", this,
		new Model(this))));
	serverTime.setOutputMarkupPlaceholderTag(true);
	// Escaping is off so markup in the resource text is rendered rather than shown as literal
	// tags.
	serverTime.setEscapeModelStrings(false);
	// refreshes the displayed server time every ten seconds
	serverTime.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(10)));
    }

    public String getServerTime() {
	TimeZone timeZone = DatenlaborSession.get().getTimeZone();
	// The time is taken in the session's zone, so it changes as soon as the selector updates the
	// session.
	Calendar time = CalendarNormalizer.getNow(timeZone, getLocale());
	return CalendarFormatter.format(time, timeZone, getLocale(), 0, 3);
    }
}
