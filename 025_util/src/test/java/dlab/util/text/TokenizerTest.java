/*
 * Checks the word splitting, case conversion and token limit of Tokenizer, and the mapping between
 * locales and stored language codes.
 */
package dlab.util.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class TokenizerTest {

	@Test
	public void tokenizesDistinctWords() {
		assertEquals(Arrays.asList("größe", "über", "42", "e", "mail"),
			Arrays.asList(Tokenizer.tokenize("Größe: über 42 E-Mail, größe!", CharacterCase.LOWER, 0).toArray()));
		// With a limit of two, reading stops as soon as two distinct words are collected.
		assertEquals(Arrays.asList("Größe", "über"),
			Arrays.asList(Tokenizer.tokenize("Größe: über 42 E-Mail", CharacterCase.IGNORE, 2).toArray()));

		assertEquals("de", Tokenizer.getLanguageCode(Locale.GERMANY));
		assertEquals("none", Tokenizer.getLanguageCode(Locale.JAPANESE));
		assertEquals(Locale.GERMAN, Tokenizer.getLocale("de"));
		assertNull(Tokenizer.getLocale("none"));
	}
}
