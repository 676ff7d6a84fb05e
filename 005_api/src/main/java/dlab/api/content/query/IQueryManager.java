package dlab.api.content.query;

import java.security.Principal;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface IQueryManager<S, N>
{
    /**
     * Marker for a search that has no condition inside its parentheses.
     */
    public final static String    EMPTY_SEARCH           = "()";
    
    /**
     * Wildcard marker that matches any content.
     */
    public final static String    ANY_SEARCH             = "*";
    
    /**
     * Words with this prefix are read as terms the result must not contain.
     */
    public final static String    NEGATIVE_SEARCH_PREFIX = "--";  


    /**
     * Resets the state built up through the set methods below.
     */
    public void clear();


    public Set<String> extractBinarySearchWords(N textNode) throws Exception;


    public Set<String> extractSearchWords(N textNode) throws Exception;


    /**
     * Indexes content values if applicable.
     * <p>
     * @param value A value could be any object.
     * @param language The language of a textual object.
     * @param extractedWords A set of words.
     * 
     */
    public void extractSearchWords(Object value, Locale language, Set<String> extractedWords);
    

    public String getLanguageCode(Locale locale);


    public Locale getLocale(String language);


    /**
     * Collects the property names that are referred to by the terms of a select query.
     */
    public Set<String> getProperties(IQuery select);
    
    
    public List<String> getTextSearchHelp(Locale locale);


    public String getTextSearchPropertyPrefix();


    /**
     * Checks whether the query finds content the given user may see; the flags carry the user's
     * reason, role and business unit membership into that check.
     */
    public boolean hasContent(S session, String contentQuery, boolean userReason, boolean isUserInAnyRole, boolean userBusinessUnitMember, Principal user) throws Exception;


    /**
     * Compares two queries by their content rather than by identity.
     */
    public boolean isDifferent(IQuery query1, IQuery query2);
    
    /**
     * Initializes a query and returns its result as repository node of an implementing infrastructure.
     * <p>
     * @param contentType The content type.
     * @param resultLimit The query result limit.
     * @param user The user issuing the request.
     *
     * @return A collection of query nodes of an implementing infrasturcture.
     * 
     */
    public Collection<N> query(S session, String contentType, boolean includeRemovedContent, int resultLimit, Principal user) throws Exception;
    
    /**
     * Initializes a query and returns its result as repository node of an implementing infrastructure.
     * <p>
     * @param contentType The content type.
     * @param user The user issuing the request.
     *
     * @return A collection of query nodes of an implementing infrasturcture.
     * 
     */
    public Collection<N> query(S session, String contentType, boolean includeRemovedContent, Principal user) throws Exception;
    
    /**
     * Initializes a query and returns its result as a collection of typed object.
     * <p>
     * @param contentType The content object style.
     * @param workspaceName The workspace name.
     * @param contentClass The content class.
     * @param collection The query results.
     * 
     */
    public <T> void query(S session, String contentType, String workspaceName, Class<T> contentClass, Collection<T> collection) throws Exception;
    
    /**
     * Initializes a query and returns the size of its result.
     * <p>
     * @param contentType The content type.
     * @param user The user issuing the request.
     *
     * @return The number of query results.
     * 
     */
    public int querySize(S session, String contentType, boolean includeRemovedContent, Principal user) throws Exception;
    
    
    /**
     * Returns a new {@link IQuery} having any instance of one of the properties contained in a given
     * set of properties removed.
     * <p>
     * @param query An {@link IQuery}.
     * @param properties A set of properties.
     * <p>
     * @return A new {@link IQuery} having any instance of one of the properties contained in a given
     *            set of properties removed.
     *
     */
    public IQuery removeProperties(IQuery query, Set<String> properties);
    
    
    /**
     * Chooses whether the next query covers only direct children or all descendants.
     */
    public void setScope(Scope scope);
    
    
    public void setSearchQuery(IQuery searchQuery);
    
    
    /**
     * Sets a single operation as the search condition, instead of a whole query.
     */
    public void setSearchQueryOperation(IQueryOperation queryOperation);
    
    
    public void setSelectQuery(IQuery selectQuery);

}
