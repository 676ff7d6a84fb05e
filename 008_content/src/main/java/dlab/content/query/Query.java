package dlab.content.query;

import dlab.api.content.query.And;
import dlab.api.content.query.IQuery;
import dlab.api.content.query.IQueryOperation;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Or;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the {@link IQuery} interface.
 */
public class Query implements IQuery {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** Represents a query as array list of query operations. */
	private ArrayList<IQueryOperation> query;

	/**
	 * Initializes a new empty query.
	 */
	public Query() {
		super();
		this.query = new ArrayList<IQueryOperation>();
	}

	/**
	 * Initializes a new query with a term with a property name, equals
	 * operator, and given value.
	 * 
	 * @param property
	 *            The name of the property to query.
	 * @param value
	 *            The value to query.
	 */
	public Query(String property, Object value) {
		this(property, IQueryTerm.Operator.EQUALS, value);
	}

	/**
	 * Initializes a new query with the given query.
	 * 
	 * @param queryOperation
	 *            The query operation.
	 */
	public Query(IQueryOperation queryOperation) {
		this();
		query(queryOperation);
	}

	/**
	 * Initializes a new query with a term with a property name, operator, and
	 * given value.
	 * 
	 * @param property
	 *            The name of the property to query.
	 * @param operator
	 *            The query operator.
	 * @param value
	 *            The value to query.
	 * @see QueryTerm#setValue(Object)
	 */
	public Query(String property, IQueryTerm.Operator operator, Object value) {
		this();
		query(new QueryTerm(property, operator, value));
	}

	/**
	 * Adds a new query operation by using the conjunction {@code AND}.
	 * 
	 * @param queryOperation
	 *            The query operation to add.
	 * @return This query.
	 */
	@Override
	public IQuery and(IQueryOperation queryOperation) {
		Arg.notNull(queryOperation, "queryOperation");

		// The list alternates operation, conjunction, operation; and() never checks for a first
		// operation, so calling it on a new query makes the conjunction the first entry.
		query.add(And.INSTANCE);
		query.add(queryOperation);

		return this;
	}

	/**
	 * Gets the internal query operation stack.
	 * 
	 * @return It returns an iterator of query operations.
	 */
	@Override
	public Iterator<IQueryOperation> getQueryOperations() {
		// The iterator is live over the internal list, so its remove() changes this query.
		return query.iterator();
	}

	/**
	 * Gets a value whether the query is empty or not.
	 * 
	 * @return It returns {@code true} if the query is empty,
	 *         otherwise {@code false}.
	 */
	public boolean isEmpty() {
		if (query.isEmpty()) {
			return true;
		}

		// Only the first operation is checked: a query whose first entry is a term with a value
		// that prints as an empty string counts as empty, even if conjunctions follow it.
		Iterator<IQueryOperation> ops = query.iterator();
		IQueryOperation op = ops.next();
		if (op instanceof IQueryTerm) {
			// The value is never null for a QueryTerm built here, since setValue rejects null;
			// other IQueryTerm implementations may differ.
			return StringUtils.isEmpty(((IQueryTerm) op).getValue().toString());
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public Iterator<IQueryOperation> iterator() {
		return getQueryOperations();
	}

	/**
	 * Adds a new query operation by using the {@code OR} conjunction.
	 * 
	 * @param queryOperation
	 *            The query operation to add.
	 * @return This query.
	 */
	public IQuery or(IQueryOperation queryOperation) {
		Arg.notNull(queryOperation, "queryOperation");

		// Same layout as and(): the conjunction goes before its right operand, e.g. a.or(b) stores
		// [a, OR, b].
		query.add(Or.INSTANCE);
		query.add(queryOperation);

		return this;
	}

	/**
	 * Sets the query.
	 * 
	 * @param queryOperation
	 *            The query operation.
	 * @return This query.
	 */
	public IQuery query(IQueryOperation queryOperation) {
		Arg.notNull(queryOperation, "queryOperation");

		// Because isEmpty treats a lone term with an empty string value as empty, query() can
		// append a second operation after it instead of throwing.
		if (isEmpty()) {
			query.add(queryOperation);

			return this;
		}

		throw new IllegalStateException(
				"The query does already contain a query operation.");
	}

	/**
	 * Concatenates the string forms of all query operations.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Entries are joined with no separator; the conjunction objects supply their own text
		// between terms.
		for (IQueryOperation operation : this) {
			sb.append(operation.toString());
		}

		return sb.toString();
	}

}
