package dlab.directory.ldap;

import dlab.api.security.IPasswordEncoder;
import dlab.util.codec.Base64Codec;
import dlab.util.text.TextMessage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SHA password encoding.
 */
public class PasswordEncoderSHA
    implements IPasswordEncoder
{

    /**
     * Algorithm.
     */
    private static final String ENCODING_ALGORITHM = "SHA";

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
            // "SHA" is the standard JCA name for SHA-1, which gives a 20-byte digest.
            MessageDigest _md = MessageDigest.getInstance(ENCODING_ALGORITHM);
            // The password must not be null, or getBytes throws NullPointerException.
            _md.update(password.getBytes());

            byte raw[] = _md.digest();
            String _hash = Base64Codec.encodeToString(raw);

            // The scheme prefix marks the stored hash. A 20-byte digest gives 28 Base64
            // characters, so the result is "{SHA}" plus 28 characters.
            return "{" + ENCODING_ALGORITHM + "}" + _hash;
        }
        catch (NoSuchAlgorithmException _t)
        {
            logger.error("Password could not be encoded with "
                    + TextMessage.message("algorithm", ENCODING_ALGORITHM) + ".", _t);

            // Callers receive null instead of an exception when the algorithm is unavailable.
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
