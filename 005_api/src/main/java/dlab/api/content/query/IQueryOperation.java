package dlab.api.content.query;

import java.io.Serializable;

/**
 * Separates between the operations {@link And} and {@link Or} that only need a single
 * instance and the other operations that may be stringed along to form a query expression.
 * <p>
 *
 */
public interface IQueryOperation extends Serializable
{

}
