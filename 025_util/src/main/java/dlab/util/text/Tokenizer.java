package dlab.util.text;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Splits text into its distinct words, the runs of letters and digits, for the text search.
 */
public class Tokenizer
{
    /**
     * Language code for text without a supported language.
     */
    public static final String NO_LANGUAGE = "none";

    /**
     * ISO 639-1 codes of the languages the text search can stem.
     */
    private static final Set<String> LANGUAGES = new HashSet<String>(Arrays.asList("da", "de", "en", "es", "fi", "fr",
        "hu", "it", "nb", "nl", "pt", "ro", "ru", "sv", "tr"));

    /**
     * Returns the language code stored with a text for the locale: its ISO 639-1 code where the text
     * search supports the language, otherwise {@link #NO_LANGUAGE}.
     * @param locale Locale, may be null.
     * @return Language code.
     */
    public static String getLanguageCode(Locale locale)
    {
        // getLanguage() drops the region, so Locale.GERMANY gives "de"; a null locale or a
        // language outside the list gives NO_LANGUAGE.
        return (locale != null && LANGUAGES.contains(locale.getLanguage())) ? locale.getLanguage() : NO_LANGUAGE;
    }

    /**
     * Returns the locale for a language code from {@link #getLanguageCode(Locale)}.
     * @param languageCode Language code.
     * @return The locale, or null for no or an unsupported language.
     */
    public static Locale getLocale(String languageCode)
    {
        // Any code outside the list, NO_LANGUAGE and null included, gives null. The locale carries
        // only the language, so "de" gives a locale equal to Locale.GERMAN.
        return (languageCode != null && LANGUAGES.contains(languageCode)) ? new Locale(languageCode) : null;
    }

    /**
     * Returns the distinct words of the text in the order they first occur.
     * @param reader Text.
     * @param characterCase Case the words are converted to; null keeps them as they are.
     * @param maxTokens Most words to return, 0 for all.
     * @return The words.
     * @throws IOException Reading failed.
     */
    public static Set<String> tokenize(Reader reader, CharacterCase characterCase, int maxTokens) throws IOException
    {
        // A LinkedHashSet keeps first-occurrence order and drops repeats, so a repeated word does
        // not count toward maxTokens.
        Set<String> _tokens = new LinkedHashSet<String>();
        StringBuilder _token = new StringBuilder();
        int _c;
        do
        {
            // read() returns one UTF-16 unit, so a character outside the BMP arrives as two
            // surrogates. isLetterOrDigit is false for each surrogate, so such characters end a
            // word.
            _c = reader.read();
            if (_c >= 0 && Character.isLetterOrDigit(_c))
            {
                _token.appendCodePoint(_c);
            }
            else if (_token.length() > 0)
            {
                // End of input (-1) also reaches this branch, which flushes the last word; "a b"
                // yields "a" at the space and "b" at -1.
                String _s = _token.toString();
                if (characterCase == CharacterCase.UPPER)
                {
                    // Without a Locale argument the JVM's default locale applies, so the result
                    // for letters such as "i" can differ between machines.
                    _s = _s.toUpperCase();
                }
                else if (characterCase == CharacterCase.LOWER)
                {
                    _s = _s.toLowerCase();
                }
                _tokens.add(_s);
                _token.setLength(0);
            }
        }
        while (_c >= 0 && (maxTokens <= 0 || _tokens.size() < maxTokens));
        // The loop stops at end of input or at maxTokens distinct words. Anything after that is
        // left unread, and the reader is never closed here.
        return _tokens;
    }

    /**
     * Returns the distinct words of the text in the order they first occur.
     * @param text Text, may be null.
     * @param characterCase Case the words are converted to; null keeps them as they are.
     * @param maxTokens Most words to return, 0 for all.
     * @return The words.
     */
    public static Set<String> tokenize(String text, CharacterCase characterCase, int maxTokens)
    {
        try
        {
            // Null text reads as empty and gives an empty set.
            return tokenize(new StringReader(text != null ? text : ""), characterCase, maxTokens);
        }
        catch (IOException e)
        {
            // A StringReader that is still open does not fail to read, so this only satisfies the
            // checked signature.
            throw new UncheckedIOException(e);
        }
    }
}
