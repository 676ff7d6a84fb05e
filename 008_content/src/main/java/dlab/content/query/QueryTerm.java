package dlab.content.query;

import dlab.api.content.query.IQueryTerm;
import dlab.util.arg.Arg;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements a basic content query. A query term contains a triple with
 * properties name, an operation, and a provided value to query.
 */
public class QueryTerm implements IQueryTerm {

	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/** All supported type for values. */
	public static final Class<?>[] SUPPORTED_VALUE_TYPES = { String.class,
			Number.class, Date.class, Calendar.class, Boolean.class };

	/** The name of the property to query. */
	private String propertyName;

	/** The query operator. */
	private Operator operator;

	/** The value to query. */
	private Object value;

	/**
	 * Instances a new query term with provided property name, the {@code EQUALS
	 * } operator, and the given value.
	 * 
	 * @param propertyName
	 *            The property name to query.
	 * @param value
	 *            The value to query.
	 */
	public QueryTerm(String propertyName, Object value) {
		this(propertyName, Operator.EQUALS, value);
	}

	/**
	 * Instances a new query term with provided property name, operator, and a
	 * given value.
	 * 
	 * @param propertyName
	 *            The name of the property to query.
	 * @param operator
	 *            The query operator.
	 * @param value
	 *            The value to query.
	 */
	public QueryTerm(String propertyName, Operator operator, Object value) {
		super();
		// Each setter rejects null, so a term always holds a non-null property, operator and value
		// once constructed.
		setProperty(propertyName);
		setOperator(operator);
		setValue(value);
	}

	/**
	 * Sets the property name to query.
	 * 
	 * @param name
	 *            The property name to query.
	 */
	public void setProperty(String name) {
		// An empty name passes; only null is rejected.
		Arg.notNull(name, "name");

		this.propertyName = name;
	}

	/**
	 * Gets the property name to query.
	 * 
	 * @return It returns the name of the property to query.
	 */
	public String getProperty() {
		return this.propertyName;
	}

	/**
	 * Sets the query operator.
	 * 
	 * @param operator
	 *            The query operator.
	 */
	public void setOperator(Operator operator) {
		Arg.notNull(operator, "operator");

		this.operator = operator;
	}

	/**
	 * Gets the query operator.
	 * 
	 * @return It returns the query operator.
	 * @see #setOperator(Operator)
	 */
	public Operator getOperator() {
		return this.operator;
	}

	/**
	 * Sets the value to query. The following value types are supported:
	 * <ul>
	 * <li>java.lang.String</li>
	 * <li>java.lang.Number</li>
	 * <li>java.util.Date</li>
	 * <li>java.util.Calendar</li>
	 * <li>java.lang.Boolean</li>
	 * </ul>
	 * 
	 * @param value
	 *            The value to set.
	 */
	public void setValue(Object value) {
		Arg.notNull(value, "value");

		for (Class<?> type : SUPPORTED_VALUE_TYPES) {
			// A subtype of a listed type is accepted, e.g. Integer via Number or GregorianCalendar
			// via Calendar; the value is stored as given, without copying or conversion.
			if (type.isAssignableFrom(value.getClass())) {
				this.value = value;
				return;
			}
		}

		// A value of an unlisted type, e.g. a Character, fails here and leaves the previous value
		// in place.
		throw new IllegalArgumentException("The given "
				+ TextMessage.message("value", value) + " with "
				+ TextMessage.message("type", value.getClass())
				+ " is not supported.");
	}

	/** {@inheritDoc} */
	@Override
	public Object getValue() {
		return this.value;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// The output lists property, operator and value in that order, taken from the getters at
		// call time.
		TextMessageMap map = new TextMessageMap();
		map.add("property", getProperty());
		map.add("operator", getOperator());
		map.add("value", getValue());

		return map.toString();
	}

}
