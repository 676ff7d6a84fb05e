package dlab.util.text;

/**
 * Character case constants for strings.
 */
public enum CharacterCase
{
    /**
     * All characters are converted to uppercase.
     */
    UPPER,

    /**
     * All characters are converted to lowercase.
     */
    LOWER,

    /**
     * Keep characters as they are.
     */
    IGNORE,
}
