package dlab.api.content.service;

import dlab.api.content.query.IQuery;
import dlab.api.content.query.Scope;

import java.io.Serializable;

public interface IQueryableContent
	extends ISoftRemovalContent, Serializable
{
	/**
	 * Minus one means the search has no own limit and the default applies.
	 */
	public static final int DEFAULT_SEARCH_QUERY_LIMIT = -1;
	
	/**
	 * @return Returns the preferred type of content to be searched for within in this
	 * request. Valid values comprise child only or descendants.
	 * 
	 */
	public Scope getContentScope();
	
	
	/**
	 * The {@link IQuery} to modify the {@link ResultSet} of a select only query to truncate it via full text conditions.
	 * <p>
	 * @return A full text query expression for the {@link Query} object.
	 *
	 */
	public IQuery getSearchQuery();
	
	
	/**
	 * @return An optional limit for this search query.
	 * 
	 */
	public int getSearchQueryLimit();


	/**
	 * The {@link IQuery} to modify the {@link ResultSet} of a select only query to truncate it via structure, type or other conditions.
	 * <p>
	 * Only the first {@link IQueryTerm} of a passed query will be evaluated to symbolize the primary SELECT clause.
	 * <p>
	 * @return A query expression.
	 *
	 */
	public IQuery getSelectQuery();
	
	
	/**
	 * @return An optional limit for this select query.
	 * 
	 */
	public int getSelectQueryLimit();


	/**
	 * @return Returns the preferred type of content to be searched for within in this
	 * request. Valid values comprise child only or descendants.
	 * 
	 */
	public Scope getSelectQueryScope();
	
	
	/**
	 * @param contentScope An optional value that could increase or limit the scope of content to be returned with 
	 * this request. A scope could be children only or descendants.
	 * 
	 */
	public void setContentScope(Scope contentScope);
	
	
	/**
	 * Full text conditions that narrow the select results.
	 */
	public void setSearchQuery(IQuery searchQuery);
	
	
	/**
	 * Optional null limit of results. If unspecified the limit will be the system defined default.
	 * <p>
	 * @param searchQueryLimit A positive integer counting the maximum number of entries or -1 for any limit.
	 * 
	 */
	public void setSearchQueryLimit(int searchQueryLimit);
	
	
	public void setSelectQuery(IQuery selectQuery);
	
	
	/**
	 * Optional null limit of results. If unspecified the limit will be the system defined default.
	 * <p>
	 * @param selectQueryLimit A positive integer counting the maximum number of entries or -1 for any limit.
	 * 
	 */
	public void setSelectQueryLimit(int selectQueryLimit);
	
	
	/**
	 * @param selectQueryScope An optional value that could increase or limit the scope of a select query to be applied with
	 * this request. A scope could be children only or descendants.
	 * 
	 */
	public void setSelectQueryScope(Scope selectQueryScope);

}
