/*
 * Each call draws a fresh random salt, feeds the password and then the salt into one digest,
 * appends the salt to the digest bytes and Base64-encodes the result behind a scheme prefix, so
 * encoding one password twice gives different strings.
 */
package dlab.directory.ldap;

import dlab.api.security.IPasswordEncoder;
import dlab.util.codec.Base64Codec;
import dlab.util.text.TextMessage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Salted SHA password encoding ({SSHA}: the digest of password and salt, followed by the salt).
 */
public class PasswordEncoderSHA
    implements IPasswordEncoder
{

    /**
     * Algorithm.
     */
    private static final String ENCODING_ALGORITHM = "SHA";

    /**
     * Length of the random salt in bytes.
     */
    private static final int SALT_LENGTH = 8;

    /**
     * Logger of this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(PasswordEncoderSHA.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public String encode(final String password)
    {
        try
        {
            byte _salt[] = new byte[SALT_LENGTH];
            new SecureRandom().nextBytes(_salt);
            // The standard Java providers map the name SHA to SHA-1, whose digest is 20 bytes.
            MessageDigest _md = MessageDigest.getInstance(ENCODING_ALGORITHM);
            _md.update(password.getBytes());
            _md.update(_salt);

            // copyOf zero-pads the digest to digest length plus salt length, for example 20 + 8 =
            // 28 bytes, and the next line overwrites bytes 20 to 27 with the salt.
            byte raw[] = Arrays.copyOf(_md.digest(), _md.getDigestLength() + SALT_LENGTH);
            System.arraycopy(_salt, 0, raw, _md.getDigestLength(), SALT_LENGTH);
            String _hash = Base64Codec.encodeToString(raw);

            // Concatenating around the constant yields the prefix {SSHA}.
            return "{S" + ENCODING_ALGORITHM + "}" + _hash;
        }
        catch (NoSuchAlgorithmException _t)
        {
            logger.error("Password could not be encoded with "
                    + TextMessage.message("algorithm", ENCODING_ALGORITHM) + ".", _t);

            // Callers get null instead of an exception.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getClass().getName();
    }
}
