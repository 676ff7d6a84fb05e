package dlab.util.resources;

import dlab.util.arg.Arg;
import dlab.util.cache.TinyCache;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates class property files.
 */
public class PropertyResource
{
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(PropertyResource.class);

    /**
     * Cache for resource bundles.
     */
    private static TinyCache<String, ResourceBundle> bundleCache = new TinyCache<String, ResourceBundle>(0);

    /**
     * Cache for localized strings.
     */
    private static TinyCache<String, String> stringCache = new TinyCache<String, String>(0);

    /**
     * Constructs a key for caches.
     * @param clazz class
     * @param locale locale
     * @param key string key
     * @return cache key.
     */
    private static String constructCacheKey(Class<?> clazz, Locale locale, String key)
    {
        // Key is the class name, then "." and the key when one is given, then "_" and the language
        // only. Example: class a.B, key "title", locale en_US gives "a.B.title_en", so en_US and
        // en_GB share one cache entry.
        StringBuilder sb = new StringBuilder();
        sb.append(clazz.getName());
        if (StringUtils.isNotEmpty(key))
        {
            sb.append(".");
            sb.append(key);
        }
        sb.append("_");
        sb.append(locale.getLanguage());
        return sb.toString();
    }

    /**
     * Returns resource bundle based on class.  Searches resource bundle for this class
     * plus superclasses and implemented interfaces.
     * @param clazz Class for localized properties file.
     * @param locale Locale to use.
     * @return Resource bundle found for class.
     */
    public static ResourceBundle forClass(Class<?> clazz, Locale locale)
    {
        Arg.notNull(clazz, "clazz");
        // A null locale falls back to the JVM default, both for lookup and for the cache key.
        Locale useLocale = locale == null ? Locale.getDefault() : locale;
        // The cache is keyed by the requested class, not by the class whose bundle was found, so
        // every subclass gets its own entry.
        ResourceBundle bundle = bundleCache.get(constructCacheKey(clazz, useLocale, null));
        if (bundle != null)
        {
            return bundle;
        }

        // Check our own class
        Class<?> searchClazz = clazz;
        while (searchClazz != null)
        {
            try
            {
                // A missing bundle throws MissingResourceException, which the catch turns into a
                // move to the superclass.
                bundle = ResourceBundle.getBundle(searchClazz.getName(), useLocale);
                if (bundle != null)
                {
                    bundleCache.put(constructCacheKey(clazz, useLocale, null), bundle);
                    return bundle;
                }
            }
            catch (Throwable t)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Failure loading resource bundle", t);
                }
            }
            searchClazz = searchClazz.getSuperclass();
        }

        // Separate search for interfaces.
        for (Class<?> iface : clazz.getInterfaces())
        {
            try
            {
                bundle = ResourceBundle.getBundle(iface.getName(), useLocale);
                if (bundle != null)
                {
                    bundleCache.put(constructCacheKey(clazz, useLocale, null), bundle);
                    return bundle;
                }
            }
            catch (Throwable t)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Failure loading resource bundle", t);
                }
            }
        }

        // A failed lookup is not cached, so the next call repeats the full search.
        logger.warn(new StringBuilder("Can not load resource for ")
             .append(TextMessage.message("class", clazz))
             .append(".")
             .toString());
        return null;
    }

    /**
     * Returns localized formatted string for given class.
     * @param clazz Class which resource properties is used to get string.
     * @param locale Locale for text.
     * @param key String key.
     * @param arguments Arguments for formatting the message.
     * @return The string which is taken from resource properties and formatted with
     * given arguments.
     */
    public static String getFormattedString(Class<?> clazz, Locale locale, String key, Object ... arguments)
    {
        // A null locale reaches MessageFormat unchanged here, unlike in getString where it falls
        // back to the default.
        String value = getString(clazz, locale, key);
        if (value != null)
        {
            MessageFormat mf = new MessageFormat(value, locale);
            return mf.format(arguments);
        }
        return null;
    }

    /**
     * Returns localized string for given class.
     * @param clazz Class whose resource properties is used to get string.
     * @param locale Locale for text.
     * @param key String key.
     * @return The string which is taken from resource properties.
     */
    public static String getString(Class<?> clazz, Locale locale, String key)
    {
        Arg.notNull(clazz, "clazz");
        // An empty key passes this check; constructCacheKey then leaves the key out, so it shares
        // the cache entry of the class with no key.
        Arg.notNull(key, "key");
        Locale useLocale = locale == null ? Locale.getDefault() : locale;
        String s = stringCache.get(constructCacheKey(clazz, useLocale, key));
        if (s != null)
        {
            return s;
        }

        ResourceBundle resourceBundle = null;

        // Check class.
        Class<?> searchClazz = clazz;
        while (searchClazz != null)
        {
            try
            {
                // The first bundle that has the key wins. A bundle that lacks the key throws
                // MissingResourceException, and the search goes on to the superclass.
                resourceBundle = ResourceBundle.getBundle(searchClazz.getName(), useLocale);
                if (resourceBundle != null)
                {
                    String value = resourceBundle.getString(key);
                    if (value != null)
                    {
                        stringCache.put(constructCacheKey(clazz, useLocale, key), value);
                        return value;
                    }
                }
            }
            catch (Throwable t)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(new StringBuilder("Failure loading resource ")
                        .append(TextMessage.message("key", key))
                        .append(" ")
                        .append(TextMessage.message("class", searchClazz))
                        .append(" ")
                        .append(TextMessage.message("locale", useLocale.getDisplayLanguage()))
                        .toString());
                }
            }
            // Go up in tree.
            searchClazz = searchClazz.getSuperclass();
        }

        // Separate search for interfaces.
        for (Class<?> iface : clazz.getInterfaces())
        {
            try
            {
                resourceBundle = ResourceBundle.getBundle(iface.getName(), useLocale);
                if (resourceBundle != null)
                {
                    String value = resourceBundle.getString(key);
                    if (value != null)
                    {
                        stringCache.put(constructCacheKey(clazz, useLocale, key), value);
                        return value;
                    }
                }
            }
            catch (Throwable t)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(new StringBuilder("Failure loading resource ")
                        .append(TextMessage.message("key", key))
                        .append(" ")
                        .append(TextMessage.message("class", iface))
                        .append(" ")
                        .append(TextMessage.message("locale", useLocale.getDisplayLanguage()))
                        .toString());
                }
            }
        }

        logger.warn(new StringBuilder("Can not load ")
            .append(TextMessage.message("key", key))
            .append(" ")
            .append(TextMessage.message("class", clazz))
            .append(" ")
            .append(TextMessage.message("locale", useLocale.getDisplayName()))
            .toString());
        // When no bundle has the key, the key itself is returned and is not cached, so the caller
        // always gets a non-null string.
        return key;
    }
}
