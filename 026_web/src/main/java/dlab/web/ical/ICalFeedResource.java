package dlab.web.ical;

import dlab.web.application.DatenlaborApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.wicket.markup.MarkupType;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.ByteArrayResource;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for an iCalendar resource.
 */
public abstract class ICalFeedResource extends ResourceReference {
    // Attributes ************************************************************************************************
    private static final long serialVersionUID = 1L;

    // Class Attributes ******************************************************************************************
    protected static Logger logger = LoggerFactory.getLogger(ICalFeedResource.class);

    // Methods ***************************************************************************************************
    /**
     * Formats the given date or date-time in iCalendar format.
     *
     * @param date The date or date-time to format.
     * @param dateOnly If set to {@code true}, only the date will be formatted. Otherwise the date-time, including the time separated with 'T' will be produced.
     */
    public static String getICalDateTime(Calendar date, boolean dateOnly) {
        // New formatter instances on every call, because SimpleDateFormat is not thread-safe. Both
        // use the JVM default time zone, not the calendar's own zone.
        SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat _timeFormat = new SimpleDateFormat("HHmmss");
        StringBuilder _formattedDate = new StringBuilder();
        _formattedDate.append(_dateFormat.format(date.getTime()));

        // Example: a date of 5 March 2024 at 14:07:09 gives "20240305T140709", or "20240305" when
        // dateOnly is true.
        if (!dateOnly) {
            _formattedDate.append("T");
            _formattedDate.append(_timeFormat.format(date.getTime()));
        }

        return _formattedDate.toString();
    }

    /**
     * Constructor.
     *
     * @param name A name to describe the resource.
     */
    public ICalFeedResource(String name) {
        super(name);
    }

    public MarkupType getMarkupType() {
        return new MarkupType("calendar", "text/calendar");
    }

    /**
     * Get the URL of the resource in iCalendar format. The URL uses the {@code webcal} protocol to cause a hand-over to an external calendar and does not resolve in a browser.
     */
    public static String getICalUrl(ResourceReference resource, PageParameters parameters) {
        String _url = DatenlaborApplication.get().getAbsoluteUrl(resource, parameters, false);
        int _idx = _url.indexOf("://");

        if (_idx > 0)
            return new StringBuilder("webcal").append(_url.substring(_idx)).toString();
        else
            return _url;
    }

    /**
     * Override this method to provide an iCal feed.
     */
    public abstract String getICalStream(IResource.Attributes attributes);

    @Override
    public IResource getResource() {
        // Define a dynamic iCal resource
        ByteArrayResource _resource = new ByteArrayResource(getMarkupType().getMimeType()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected byte[] getData(IResource.Attributes attributes) {
                try {
                    // The stream is encoded with the same charset that is declared on the response.
                    return getICalStream(attributes).getBytes(DatenlaborApplication.get().getRequestCycleSettings().getResponseRequestEncoding());
                } catch (Throwable _t) {
                    logger.error("Failure producing iCal stream", _t);

                    // Return nothing
                    return null;
                }
            }

            @Override
            protected ResourceResponse newResourceResponse(IResource.Attributes attributes) {
                ResourceResponse _response = super.newResourceResponse(attributes);
                // Caching is disabled so that calendar clients always fetch the current feed.
                _response.disableCaching();
                _response.setTextEncoding(DatenlaborApplication.get().getRequestCycleSettings().getResponseRequestEncoding());
                return _response;
            }
        };

        return _resource;
    }
}
