/*
 * Typed request parameter holding a Calendar, converted to and from text with DATE_FORMAT through
 * a new SimpleDateFormat on each call.
 */
package dlab.util.rest.param;

import dlab.util.text.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calendar URL parameter.
 * Format of date is yyyy.MM.dd'T'HH:mm:ss.SSS Z
 */
public class CalendarParam extends AbstractParam<Calendar>
{
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(CalendarParam.class);

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Internal date format.
     */
    public static final String DATE_FORMAT = "yyyy.MM.dd'T'HH:mm:ss.SSS Z";

    /**
     * Constructor.
     * @param calendar Parameter string representing date.
     */
    public CalendarParam(String calendar)
    {
        // The superclass constructor keeps the raw text and calls parseStringValue, so a malformed
        // date gives a null value instead of a 400 response.
        super(calendar);
    }

    /**
     * Constructor.
     * @param calendar Parameter representing date.
     */
    public CalendarParam(Calendar calendar)
    {
        // The superclass stores the value and derives the string form through getFormattedString,
        // which is null for a null calendar.
        super(calendar);
    }

    @Override
    public String getFormattedString(Calendar calendar)
    {
        if (calendar == null)
        {
            return null;
        }
        DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        // Output uses the JVM default time zone, so text parsed with +0200 on a UTC JVM formats
        // back with +0000 and an hour two less.
        return df.format(calendar.getTime());
    }

    @Override
    public Calendar parseStringValue(String stringValue)
    {
        if (StringUtils.isNotEmpty(stringValue))
        {
            try
            {
                DateFormat df = new SimpleDateFormat(DATE_FORMAT);
                Date parsed = df.parse(stringValue);
                Calendar value = Calendar.getInstance();
                value.setTime(parsed);
                return value;
            }
            catch (Throwable t)
            {
                logger.error("Failure parsing string value.", t);
            }
        }
        return null;
    }
}
