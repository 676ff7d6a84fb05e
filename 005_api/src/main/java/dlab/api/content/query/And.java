package dlab.api.content.query;

/**
 * Represents a logical AND operation and is an operation within an expression.
 * <p>
 * 
 */
public class And
        implements IQueryOperation
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared singleton; the private constructor means other code can only get an instance through
     * this field.
     */
    public static final And   INSTANCE         = new And();

    private And()
    {

    }


    @Override
    public String toString()
    {
        // The spaces let the operator be placed between two terms without extra padding.
        return " AND ";
    }


    /**
     * Every And is equal to every other And, but hashCode is not overridden, so hash based
     * collections still compare by identity.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof And)
        {
            return true;
        }
        return false;
    }
}
