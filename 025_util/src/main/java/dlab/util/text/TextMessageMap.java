package dlab.util.text;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map for text messages in format <i>label</i>=<i>message</i>.
 * Messages are enclosed in {@link TextMessage#LEFT_MESSAGE_DELIMITER} and {@link TextMessage#RIGHT_MESSAGE_DELIMITER}.
 * The resulting string looks like <code><i>label1</i>=[<i>message1</i>], <i>label2</i>=[<i>message2</i>]</code>.
 * This allows to decompose the text message.
 */
public class TextMessageMap extends LinkedHashMap<String, Object>
{
    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Separator for multiple messages.
     */
    public static final String MULTIPLE_MESSAGES_DELIMITER = ", ";

    /**
     * Delimiter string between multiple messages.
     */
    private String delimiter = MULTIPLE_MESSAGES_DELIMITER;

    /**
     * Constructor.
     */
    public TextMessageMap()
    {
    }

    /**
     * Constructor.
     * @param delimiter String which separates multiple messages.
     */
    public TextMessageMap(String delimiter)
    {
        // A null delimiter here would be appended as "null" in toString.
        this.delimiter = delimiter;
    }

    /**
     * Add a list of <i>label</i> and <i>message</i> pairs in map format.
     * @param messages Add label-messages as map.
     * @return Updated map reference.
     */
    public TextMessageMap add(Map<String, String> messages)
    {
        if (messages != null)
        {
            for (String key : messages.keySet())
            {
                add(key, messages.get(key));
            }
        }
        return this;
    }

    /**
     * Add message with label.
     * @param label Text label.
     * @param message Message with no length limit.
     * @return Updated map reference.
     */
    public TextMessageMap add(String label, Object message)
    {
        // A repeated label replaces the old value but keeps its first insertion position.
        put(label, message);
        return this;
    }

    /**
     * Returns a text message as string.
     * @param key Label.
     * @return Message string.
     */
    public String getString(String key)
    {
        return StringUtils.toString(get(key));
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = keySet().iterator(); it.hasNext();)
        {
            String key = it.next();
            // Each entry is written back as label=[message], so output in this form can be read
            // again by TextMessage.parse with the same delimiter.
            sb.append(TextMessage.message(key, get(key)));
            if (it.hasNext())
            {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }
}
