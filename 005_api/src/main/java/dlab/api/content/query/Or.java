package dlab.api.content.query;

/**
 * Represents a logical OR operation and is an operation within an expression.
 * <p>
 * 
 */
public class Or
        implements IQueryOperation

{
    private static final long serialVersionUID = 1L;
    /**
     * Shared singleton; the private constructor means other code can only get an instance through
     * this field.
     */
    public static final Or    INSTANCE         = new Or();

    private Or()
    {

    }


    @Override
    public String toString()
    {
        // The spaces let the operator be placed between two terms without extra padding.
        return " OR ";
    }


    /**
     * Every Or is equal to every other Or, but hashCode is not overridden, so hash based
     * collections still compare by identity.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof Or)
        {
            return true;
        }
        return false;
    }
}
