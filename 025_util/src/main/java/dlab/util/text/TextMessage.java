package dlab.util.text;

import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Locale;

/**
 * Creates simple text messages of type: <i>label</i>=[<i>message</i>].
 */
public class TextMessage implements Serializable
{
    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Left message delimiter.
     */
    public static final String LEFT_MESSAGE_DELIMITER = "[";

    /**
     * Right message delimiter.
     */
    public static final String RIGHT_MESSAGE_DELIMITER = "]";

    /**
     * Assignment separator of name property.
     */
    public static final String LABEL_ASSIGNMENT = "=";

    /**
     * Format duration as string to simple decimal string.
     * @param duration Duration.
     * @param unit Unit.
     * @return Duration string.
     */
    public static String duration(long duration, StringUtils.DurationUnit unit)
    {
        // The English locale keeps the decimal format fixed for parsing, whatever the default
        // locale is.
        return StringUtils.durationString(duration, unit, Locale.ENGLISH);
    }

    /**
     * Format duration as string to simple decimal string and adapts unit to duration.
     * @param duration Duration.
     * @param unit Unit.
     * @return Duration string.
     */
    public static String durationAdaptUnit(long duration, StringUtils.DurationUnit unit)
    {
        return StringUtils.durationStringAdaptUnit(duration, unit, Locale.ENGLISH);
    }

    /**
     * Constructs duration message. Format is: duration=[ddd.ddd h/m/s/ms/ns]
     * @param duration Duration.
     * @param unit Unit.
     * @return The duration message.
     */
    public static String durationMessage(long duration, StringUtils.DurationUnit unit)
    {
        StringBuilder result = new StringBuilder();
        result.append("duration");
        result.append(LABEL_ASSIGNMENT);
        result.append(LEFT_MESSAGE_DELIMITER);
        result.append(duration(duration, unit));
        result.append(RIGHT_MESSAGE_DELIMITER);
        return result.toString();
    }

    /**
     * Constructs duration message and adapts unit to duration.
     * Format is: duration=[ddd.ddd h/m/s/ms/ns]
     * @param duration Duration.
     * @param unit Unit.
     * @return The duration message.
     */
    public static String durationMessageAdaptUnit(long duration, StringUtils.DurationUnit unit)
    {
        StringBuilder result = new StringBuilder();
        result.append("duration");
        result.append(LABEL_ASSIGNMENT);
        result.append(LEFT_MESSAGE_DELIMITER);
        result.append(durationAdaptUnit(duration, unit));
        result.append(RIGHT_MESSAGE_DELIMITER);
        return result.toString();
    }

    /**
     * This method creates a string which might be pretty print or a list of multiple
     * items separated with comma.
     * @param object Will be prepended with label to uniquely identify the message.
     * @return String message not surrounded with [].
     */
    public static String message(Object object)
    {
        return messageDelimited(object, TextMessageMap.MULTIPLE_MESSAGES_DELIMITER);
    }

    /**
     * This method creates a string which might be pretty print or a list of multiple
     * items separated with comma.
     * @param object Will be prepended with label to uniquely identify the message. It can be
     * an object, collection or array.
     * @param delimiter Delimiter for multiple objects.
     * @return String message not surrounded with [].
     */
    public static String messageDelimited(Object object, String delimiter)
    {
        // A null object gives null, which message(label, ...) appends as the text "null".
        if (object == null)
        {
            return null;
        }
        if (delimiter == null)
        {
            delimiter = TextMessageMap.MULTIPLE_MESSAGES_DELIMITER;
        }
        StringBuilder result = new StringBuilder();
        if (object.getClass().isArray())
        {
            // Primitive arrays such as int[] are copied into an Object array first.
            Object[] elements = ArrayUtils.toObjectArray(object);
            for (int i = 0; i < elements.length; i++)
            {
                // Elements are formatted recursively with the default ", " delimiter, not the one
                // given here, so nested collections always use ", ".
                result.append(message(elements[i]));
                // Put delimiter in between.
                if (i + 1 < elements.length)
                {
                    result.append(delimiter);
                }
            }
        }
        else if (Iterable.class.isAssignableFrom(object.getClass()))
        {
            for (Iterator<?> it = ((Iterable<?>)object).iterator(); it.hasNext();)
            {
                Object o = it.next();
                result.append(message(o));
                // Put delimiter in between.
                if (it.hasNext())
                {
                    result.append(delimiter);
                }
            }
        }
        else
        {
            result.append(StringUtils.toString(object, Locale.ENGLISH));
        }
        return result.toString();
    }

    /**
     * Create text message with real object.
     * The object will be printed in pretty print format and should not contain any
     * '[' and ']' characters for parsing purposes.
     * @param label Label of the message.
     * @param message Simple message like string for describing the content.
     * @return String message.
     */
    public static String message(String label, Object message)
    {
        StringBuilder result = new StringBuilder();
        result.append(label);
        result.append(LABEL_ASSIGNMENT);
        result.append(LEFT_MESSAGE_DELIMITER);
        // Contents are not escaped, so a "]" or the delimiter inside the message breaks parse().
        result.append(message(message));
        result.append(RIGHT_MESSAGE_DELIMITER);
        return result.toString();
    }

    /**
     * Parse message into label-value pairs.
     * @param message Message.
     * @param delimiter Delimiter between messages.
     * @return TextMessageMap containing the label-value pairs.
     */
    public static TextMessageMap parse(String message, String delimiter)
    {
        TextMessageMap map = new TextMessageMap();
        if (message != null)
        {
            // Tokens end at a "]" followed by the delimiter string without its surrounding
            // blanks, so values containing spaces or the delimiter stay whole.
            String separator = RIGHT_MESSAGE_DELIMITER
                + (delimiter == null ? TextMessageMap.MULTIPLE_MESSAGES_DELIMITER : delimiter).trim();
            int start = 0;
            while (start < message.length())
            {
                int sepPos = message.indexOf(separator, start);
                String token = message.substring(start, sepPos < 0 ? message.length() : sepPos + 1);
                start = sepPos < 0 ? message.length() : sepPos + separator.length();
                // The label needs at least one character before "=[" (assignPos > 0). The value
                // runs to the last "]" in the token. Example: "a=[b]" gives label "a" and value
                // "b".
                int assignPos = token.indexOf(LABEL_ASSIGNMENT + LEFT_MESSAGE_DELIMITER);
                int endPos = token.lastIndexOf(RIGHT_MESSAGE_DELIMITER);
                // Tokens that do not match the form are skipped silently.
                if (assignPos > 0 && assignPos < endPos)
                {
                    map.add(StringUtils.trimWhiteSpace(token.substring(0, assignPos)),
                        token.substring(assignPos + 2, endPos));
                }
            }
            return map;
        }
        return map;
    }

    /**
     * Parse message into label-value pairs.
     * @param message Message.
     * @return TextMessageMap containing the label-value pairs.
     */
    public static TextMessageMap parse(String message)
    {
        return parse(message, null);
    }

    /**
     * Stars the password. Every length counts.
     * @param password The password to mask.
     * @return The star password message.
     */
    public static String password(String password)
    {
        StringBuilder result = new StringBuilder();
        if (password != null)
        {
            // Prints one star per character, so the length shows but not the content; null gives
            // an empty string.
            for (int i = 0; i < password.length(); i++)
            {
                result.append('*');
            }
        }
        return result.toString();
    }

    /**
     * Constructs password message.
     * Format is: password=[*****]
     * @param password The password to mask.
     * @return The password message.
     */
    public static String passwordMessage(String password)
    {
        StringBuilder result = new StringBuilder();
        result.append("password");
        result.append(LABEL_ASSIGNMENT);
        result.append(LEFT_MESSAGE_DELIMITER);
        result.append(password(password));
        result.append(RIGHT_MESSAGE_DELIMITER);
        return result.toString();
    }

    /**
     * Constructs size message.
     * Format is: size=[ddd.ddd KB/MB/GB]
     * @param size Size.
     * @param unit Unit.
     * @return The size message.
     */
    public static String sizeMessage(long size, StringUtils.SizeUnit unit)
    {
        StringBuilder result = new StringBuilder();
        result.append("size");
        result.append(LABEL_ASSIGNMENT);
        result.append(LEFT_MESSAGE_DELIMITER);
        result.append(StringUtils.sizeString(Long.valueOf(size), unit, Locale.ENGLISH));
        result.append(RIGHT_MESSAGE_DELIMITER);
        return result.toString();
    }

    /**
     * Constructs size message and adapts unit to size.
     * Format is: size=[ddd.ddd KB/MB/GB]
     * @param size Size.
     * @param unit Unit.
     * @return The size message.
     */
    public static String sizeMessageAdaptUnit(long size, StringUtils.SizeUnit unit)
    {
        StringBuilder result = new StringBuilder();
        result.append("size");
        result.append(LABEL_ASSIGNMENT);
        result.append(LEFT_MESSAGE_DELIMITER);
        result.append(StringUtils.sizeStringAdaptUnit(Long.valueOf(size), unit, Locale.ENGLISH));
        result.append(RIGHT_MESSAGE_DELIMITER);
        return result.toString();
    }

    /**
     * Constructs a message which contains unique identifier.
     * Format is: uid=[<i>uid</i>]
     * @param uid Uid string.
     * @return The uid message.
     */
    public static String uidMessage(String uid)
    {
        StringBuilder result = new StringBuilder();
        result.append("uid");
        result.append(LABEL_ASSIGNMENT);
        result.append(LEFT_MESSAGE_DELIMITER);
        // The uid is not masked or checked; null is printed as "null".
        result.append(uid);
        result.append(RIGHT_MESSAGE_DELIMITER);
        return result.toString();
    }

    /**
     * Constructs a email string. Format is <i>name</i> &lt;<i>addr</i>&gt;.
     * @param name Name of mail owner.
     * @param mail Simple mail address or string representation of email.
     * @return The email.
     */
    public static String mailMessage(String name, String mail)
    {
        // Only the address is required; an empty name gives just the address.
        Arg.notEmpty(mail, "mail");
        if (StringUtils.isEmpty(name))
        {
            return mail;
        }
        return new StringBuilder(name).append(" <").append(mail).append(">").toString();
    }

    /**
     * Constructs a message which contains user.
     * Format is: user=[<i>user</i>]
     * @param user User.
     * @return User message.
     */
    public static String userMessage(String user)
    {
        StringBuilder result = new StringBuilder();
        result.append("user");
        result.append(LABEL_ASSIGNMENT);
        result.append(LEFT_MESSAGE_DELIMITER);
        result.append(user);
        result.append(RIGHT_MESSAGE_DELIMITER);
        return result.toString();
    }
}
