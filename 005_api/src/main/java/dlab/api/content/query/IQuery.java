package dlab.api.content.query;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Extensive API for building an arbitrarily complex boolean expression. A query builds a
 * boolean expression from left to right without preference of the "AND" over the "OR" operation.
 * <p>
 * {@link IQueryOperation} is implemented by {@link IQuery} and {@link IQueryTerm}.
 * <p>
 * A single {@link IQuery} consists of one of more {@link IQueryOperation}s while an {@link IQueryTerm} 
 * can only be an operand for an {@link IQuery}.
 * <p>
 * For a definition of an {@link IQuery} into a {@link ResultSet}, please see {@link IQueryableContent}.
 * <p>
 * As a rule of thump an {@link IQueryTerm} operand for implicitly th.value AND the previous expression 
 * and th.value OR the next. Adding couple of terms without using {@link And} or {@link Or} operations
 * between them, will form an OR conjunction between them. Use {@link #and(IQueryOperation)} and 
 * {@link #or(IQueryOperation)} for operations between the expression.
 * <p>
 * Example:
 * <pre>
 * IQuery query = new Query();
 * query.query(new QueryTerm("isStageOfWorkflowA", Operator.EQUALS, "not done")).or(new QueryTerm("isStageOfWorkflowB", Operator.EQUALS, "not done"));
 * query.and(new QueryTerm("isResponsibleForStage", Operator.EQUALS, "Sign off contract"));
 * 
 * returns an OR relation for two participants and an AND for the next one.
 * 
 * </pre>
 * May be interpreted as:
 * <pre>
 * (isStageOfWorkflowA = "not done" OR isStageOfWorkflowB = "not done") AND isResponsibleForStage = "Sign off contract"
 * </pre>
 * <p>
 *
 */
public interface IQuery
	extends Iterable<IQueryOperation>, IQueryOperation, Serializable
{

    

    /**
     * Adds an {@link IQueryTerm} as an initial query without a relation to a previous one.
     * It will behave as an OR relation to the next term.
     * <p>
     * @return The modified query for further definition. Useful for nesting queries.
     * <p>
     *
     */
    public IQuery query(IQueryOperation operation);


    /**
     * Subsequent query that will behave either in an AND or an OR relation to a previous
     * {@link IQueryTerm}.
     * <p>
     * @return The modified query for further definition. Useful for nesting queries.
     * <p>
     *
     */
    public IQuery or(IQueryOperation operation);


    /**
     * Subsequent query that will behave either in an AND or an OR relation to a previous
     * {@link IQueryTerm}.
     * <p>
     * @return The modified query for further definition. Useful for nesting queries.
     * <p>
     *
     */
    public IQuery and(IQueryOperation operation);


    /**
     * Walks the same operations the query iterates over: terms, nested queries and the And or Or
     * markers between them, in the order they were added.
     */
    public Iterator<IQueryOperation> getQueryOperations();


    /**
     * True when no operation has been added yet, so the query adds no condition.
     */
    public boolean isEmpty();
}
