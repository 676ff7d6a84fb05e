/*
 * Builds a label-sorted choice list from the JVM's available locales, and splits locale codes such
 * as "de_CH" into their language and country parts.
 */
package dlab.web.locale;

import dlab.util.comparing.GenericComparator;
import dlab.web.list.TextListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocaleHelper {

    public static List<TextListItem> getAvailableLocaleChoices(Locale inLocale) {
        // Items are collected in a set, which keeps no order, so the list built from it must be
        // sorted afterwards.
        Set<TextListItem> _languages = new HashSet<TextListItem>();
        Locale[] _locales = Locale.getAvailableLocales();
        for (Locale _locale : _locales) {
            TextListItem _wrapper = new TextListItem();
            _wrapper.setLabel(_locale.getDisplayName(inLocale));
            _wrapper.setName(_locale.toString());
            _languages.add(_wrapper);
        }

        List<TextListItem> _choices = new ArrayList<TextListItem>(_languages);
        // Sorts by each item's "label" property, using inLocale so the display names follow that
        // language's ordering.
        Collections.sort(_choices, new GenericComparator("label", inLocale));
        return _choices;
    }

    public static String getCountryCode(String localeCode) {
        if (localeCode != null) {
            // Takes the part after the last underscore, so "de_CH" gives "CH" and "ja_JP_JP" gives
            // "JP"; a code without an underscore, or null, gives null.
            int _index = localeCode.lastIndexOf("_");
            if (_index >= 0) {
                return localeCode.substring(_index + 1);
            }
        }

        return null;
    }

    public static String getLanguageCode(String localeCode) {
        if (localeCode != null) {
            // Takes the part before the first underscore, so "de_CH" gives "de"; a code without an
            // underscore is returned unchanged, and null stays null.
            int _index = localeCode.indexOf("_");
            if (_index >= 0) {
                return localeCode.substring(0, _index);
            }
        }

        return localeCode;
    }
}
