/*
 * Passes passwords through unchanged: encode returns its argument exactly as given.
 */
package dlab.directory.ldap;

import dlab.api.security.IPasswordEncoder;

/**
 * Plain text password encoding.
 */
public class PasswordEncoderPlainText
    implements IPasswordEncoder
{

    /**
     * {@inheritDoc}
     */
    @Override
    public String encode(final String password)
    {
        // unencoded
        return password;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // The text form is the fully qualified class name only, since the encoder holds no state.
        return getClass().getName();
    }
}
