package dlab.api.content.query;

/**
 * Term to construct a query; this could be either a search term, structure term or other property term..
 * <p>
 * 
 */
public interface IQueryTerm
	extends IQueryOperation
{
	public static enum Operator
	{
		/**
		 * The order of constants is their ordinal, so switches and anything stored by ordinal
		 * depend on it.
		 */
		EQUALS,
		CONTAINS,
		NOT_EQUAL,
		GREATER,
		LESS,
		GREATER_OR_EQUAL,
		LESS_OR_EQUAL,
		/**
		 * Tests only whether the property is present; a term with this operator needs no value.
		 */
		EXISTS,
		STARTS_WITH
	}



	/**
	 * The operator that ties the property to the value of this term.
	 */
	public Operator getOperator();


	public String getProperty();


	public Object getValue();


	public void setOperator(Operator operator);


	public void setProperty(String property);


	public void setValue(Object value);
}
