package dlab.util.rest.param;

import java.io.Serializable;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Helper for storing query or path parameters which have typed values.
 * @param <T> Type of parameter.
 */
public abstract class AbstractParam<T> implements Serializable
{
    /**
     * Serializable id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Value.
     */
    private T value;

    /**
     * String value.
     */
    private String stringValue;

    /**
     * Construct URL parameter with string value.
     * @param param Parameter.
     */
    public AbstractParam(String param)
    {
        // The raw text is stored before parsing, so getErrorMessage can show it when parsing
        // fails.
        stringValue = param;
        try
        {
            // Any parse failure becomes a WebApplicationException carrying the response from
            // onError, which is 400 by default.
            value = parseStringValue(param);
        }
        catch (Throwable e)
        {
            throw new WebApplicationException(onError(e));
        }
    }

    /**
     * Construct URL parameter with value.
     * @param param Parameter.
     */
    public AbstractParam(T param)
    {
        // setValue is overridable and runs during construction, before any subclass fields are
        // set.
        setValue(param);
        // Here the original string is the formatted value, so it depends on getFormattedString.
        stringValue = getStringValue();
    }

    /**
     * Custom error message for resource.
     * @param e Exception while parsing parameter.
     * @return Error message.
     */
    protected String getErrorMessage(Throwable e)
    {
        return new StringBuilder("Invalid parameter: ")
                   .append(getOriginalStringValue())
                   .append(" (")
                   .append(e.getMessage())
                   .append(")")
                   .toString();
    }

    /**
     * Represent the value as string, subclasses can change formatting as they need.
     * @param value Value to format.
     * @return Formatted value.
     */
    public abstract String getFormattedString(T value);

    /**
     * Returns the original parameter that has been parsed.
     * @return Parameter.
     */
    public String getOriginalStringValue()
    {
        return stringValue;
    }

    /**
     * Returns the literal parameter as string.
     * @return String value.
     */
    public String getStringValue()
    {
        // Formats the current value, which may differ from the original text after setValue.
        return getFormattedString(getValue());
    }

    /**
     * Returns the parameters value.
     * @return Parameter.
     */
    public T getValue()
    {
        return value;
    }

    /**
     * On error.
     * @param e Exception that occurred.
     * @return Response.
     */
    protected Response onError(Throwable e)
    {
        return Response.status(Response.Status.BAD_REQUEST).entity(getErrorMessage(e)).build();
    }

    /**
     * Must be implemented by subclasses, should throw an exception if the conversion
     * can not be made to a valid value.
     * @param stringValue String value.
     * @return Parameter value.
     * @throws Throwable If parsing fails.
     */
    public abstract T parseStringValue(String stringValue) throws Throwable;

    /**
     * Sets the parameters value.
     * @param value Parameter to set.
     */
    public void setValue(T value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return getFormattedString(getValue());
    }
}
