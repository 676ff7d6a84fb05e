/*
 * Wraps an Apache Tika instance to detect the media type of an IBinary and to extract its text as
 * a set of tokens. Detection reads the binary's stream. parseBinary passes Tika's text reader to
 * Tokenizer.tokenize with the configured character case and token limit, which default to IGNORE
 * and 0.
 */
package dlab.util.binary;

import dlab.api.util.binary.IBinary;
import dlab.util.arg.Arg;
import dlab.util.text.CharacterCase;
import dlab.util.text.Tokenizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinaryParser {

	private final Tika tika = new Tika();

	private static final Logger logger = LoggerFactory.getLogger(BinaryParser.class);

	private CharacterCase characterCase;
	private int maxTokens;

	public BinaryParser() {
		this(CharacterCase.IGNORE, 0);
	}

	public BinaryParser(CharacterCase characterCase, int maxTokens) {
		setCharacterCase(characterCase);
		setMaxTokens(maxTokens);
	}

	public String detectMimeType(IBinary binary) {
		Arg.notNull(binary, "binary");

		try {
			return tika.detect(binary.getStream());
		} catch (IOException e) {
			// An IOException is logged at debug level and turned into a null result.
			logger.debug("Failure detecting mime type", e);
			return null;
		}
	}

	public CharacterCase getCharacterCase() {
		// Falls back to IGNORE if the field is null.
		if (characterCase == null) {
			characterCase = CharacterCase.IGNORE;
		}
		return characterCase;
	}

	public int getMaxTokens() {
		return maxTokens;
	}

	/**
	 * A null binary or null stream gives an empty set, and repeated tokens collapse in the
	 * HashSet. Parse or tokenize failures propagate after the finally block closes the stream and
	 * reader.
	 */
	public Set<String> parseBinary(IBinary binary) throws Exception {
		Set<String> result = new HashSet<>();
		InputStream stream = null;
		Reader reader = null;

		if (binary != null) {
			try {
				stream = binary.getStream();

				if (stream != null) {
					reader = tika.parse(stream);
					Set<String> tokens = Tokenizer.tokenize(reader, getCharacterCase(), getMaxTokens());
					result.addAll(tokens);
				}
			} finally {
				if (stream != null) {
					stream.close();
				}

				if (reader != null) {
					reader.close();
				}
			}
		}

		return result;
	}

	public void setCharacterCase(CharacterCase characterCase) {
		// Null is rejected here, so the constructors always store a non-null case.
		Arg.notNull(characterCase, "characterCase");
		this.characterCase = characterCase;
	}

	public void setMaxTokens(int maxTokens) {
		this.maxTokens = maxTokens;
	}

}
