package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.NormalizePath;
import dlab.api.content.query.And;
import dlab.api.content.query.IQuery;
import dlab.api.content.query.IQueryManager;
import dlab.api.content.query.IQueryOperation;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Or;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentManager;
import dlab.api.content.tagging.ITaggingManager;
import dlab.api.util.binary.IBinary;
import dlab.content.mongo.MongoRepository;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.binary.BinaryParser;
import dlab.util.clone.ObjectCloner;
import dlab.util.resources.PropertyResource;
import dlab.util.text.CharacterCase;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.util.text.Tokenizer;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds MongoDB filter documents from a select query, a text search query, a query path and a
 * scope, and runs them against the session's collection. The query session and query path are
 * written on every query call, so one instance is not safe for concurrent queries.
 */
public class MongoQueryManager implements IQueryManager<MongoSession, MongoNode>
{
    /**
     * The name for the property of a text search field, which contains the index of the text
     * extracted from a binary of a node.
     */
    public static final String BINARY_SEARCH_PROPERTY = "_binarySearch";

    /**
     * The default maximum result entries for a search query.
     */
    public static final int DEFAULT_SEARCH_MAX_RESULT_ENTRIES = 250;

    /**
     * The logger object for the {@link MongoQueryManager} class.
     */
    private static final Logger logger = LoggerFactory.getLogger(MongoQueryManager.class);

    /**
     * The name for the property of a text search field, which contains the text.
     */
    public static final String TEXT_SEARCH_PROPERTY = "_textSearch";

    /**
     * The token limit when parsing a text document in an attempt to extract the contained text.
     */
    public static final int TOKEN_LIMIT = 20000;

    /**
     * The access manager for the query manger's application.
     */
    private transient IAccessManager accessManager;

    /**
     * The node manager for the query manger's application.
     */
    private transient MongoNodeManager nodeManager;

    /**
     * The root path from where the retrieval of nodes will start.
     */
    private String queryPath;

    /**
     * The session for the query.
     */
    private MongoSession querySession;

    /**
     * The resolver for the repository.
     */
    private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;

    /**
     * The application scope to retrieve nodes for.
     */
    private Scope scope = Scope.DESCENDANTS;

    /**
     * The query for search nodes.
     */
    private IQuery searchQuery;

    /**
     * The query for selecting nodes.
     */
    private IQuery selectQuery;

    /**
     * The concatenation operation for search queries.
     */
    private IQueryOperation searchOperation;

    /**
     * Constructor for the {@link MongoQueryManager} class.
     *
     * @param repositoryResolver
     *            The resolver for the repository.
     */
    public MongoQueryManager(final IRepositoryResolver<MongoSession, MongoNode> repositoryResolver)
    {
        super();

        Arg.notNull(repositoryResolver, "repositoryResolver");

        this.repositoryResolver = repositoryResolver;
    }

    /**
     * Appends an operation to a query operation for queries.
     *
     * @param query
     *            The query operation object to add the new operation.
     * @param operation
     *            The operation to append to the query object.
     */
    private void addSelectOperation(final DBObject query, final DBObject operation)
    {
        // The new operation goes into whichever list already exists, checked in this order:
        // "$select", then "$and", then "$or". With none of them present, a fresh "$select" list is
        // created.
        String _operator = "$select";
        DBObject[] _queryArray = null;

        if (query.containsField("$select"))
        {
            if (query.get("$select") != null)
            {
                _queryArray = (DBObject[]) query.get("$select");
            }
        }
        else if (query.containsField("$and"))
        {
            _operator = "$and";

            if (query.get("$and") != null)
            {
                _queryArray = (DBObject[]) query.get("$and");
            }
        }
        else if (query.containsField("$or"))
        {
            _operator = "$or";

            if (query.get("$or") != null)
            {
                _queryArray = (DBObject[]) query.get("$or");
            }
        }

        if (_queryArray == null)
        {
            _queryArray = new BasicDBObject[0];
        }

        // ArrayUtils.add returns a new array, so the result has to be put back into the query
        // under the same operator key.
        _queryArray = ArrayUtils.add(_queryArray, operation);

        query.put(_operator, _queryArray);
    }

    /**
     * Builds a AND query from a set of search tokens.
     *
     * @param property
     *            The name of the property to query.
     * @param tokens
     *            The tokens to specify the query.
     *
     * @return The query.
     *
     * @throws Exception
     *             if the query could not be build.
     */
    private BasicDBObject buildAndQuery(final String property, final Set<String> tokens)
            throws Exception
    {
        // Each token becomes its own field query. Duplicate tokens cannot occur because the input
        // is a Set.
        BasicDBObject[] _fieldQueryArray = new BasicDBObject[0];

        for (String _t : tokens)
        {
            _fieldQueryArray = ArrayUtils.add(_fieldQueryArray,
                    this.buildSearchQuery(property, _t));
        }

        // Two or more tokens are ANDed together. A single token is returned unwrapped. No tokens
        // gives null, and the caller skips a null result.
        if (_fieldQueryArray.length > 1)
        {
            return new BasicDBObject("$and", _fieldQueryArray);

        }
        else if (_fieldQueryArray.length == 1)
        {
            return _fieldQueryArray[0];
        }

        return null;
    }

    /**
     * Generates a query object from the {@link #searchQuery} object.
     *
     * @return The query object.
     *
     * @throws Exception
     *             if the query is not valid.
     */
    private BasicDBObject buildSearchQuery() throws Exception
    {
        BasicDBObject _queryObject = new BasicDBObject();

        // build the query
        if (!this.isEmpty(this.searchQuery))
        {
            // "$search" is a temporary key that collects the term queries. Once an And/Or
            // operation is seen it is renamed to "$and" or "$or", and any "$search" key left at
            // the end is resolved below.
            _queryObject.put("$search", new BasicDBObject[0]);
            Iterator<IQueryOperation> _query = this.searchQuery.getQueryOperations();

            while (_query.hasNext())
            {
                IQueryOperation _q = _query.next();

                if (_q instanceof IQueryTerm)
                {
                    IQueryTerm _t = (IQueryTerm) _q;

                    // Only CONTAINS is accepted for search terms. Any other operator fails the
                    // whole query.
                    if (!_t.getOperator().equals(IQueryTerm.Operator.CONTAINS))
                    {
                        throw new IllegalArgumentException(
                                "The " + TextMessage.message("operator", _t.getOperator())
                                        + " is not supported for search query terms.");
                    }

                    this.extractFieldSearch(_t, _queryObject);
                }
                else
                {
                    // A trailing And/Or with no following term is ignored. The operator only
                    // decides how the terms collected so far are combined.
                    if (_query.hasNext())
                    {
                        if (_q instanceof Or)
                        {
                            // A single query level can hold only one kind of combinator, so mixing
                            // Or and And throws rather than producing a wrong nesting.
                            if (_queryObject.containsField("$and"))
                            {
                                throw new IllegalStateException("You can not combine OR and AND.");
                            }
                            else if (_queryObject.containsField("$search"))
                            {
                                Object _o = _queryObject.get("$search");
                                _queryObject.removeField("$search");
                                _queryObject.put("$or", _o);
                            }
                        }
                        else
                        {
                            if (_queryObject.containsField("$or"))
                            {
                                throw new IllegalStateException("You can not combine OR and AND.");
                            }
                            else if (_queryObject.containsField("$search"))
                            {
                                Object _o = _queryObject.get("$search");
                                _queryObject.removeField("$search");
                                _queryObject.put("$and", _o);
                            }
                        }
                    }
                }
            }

            // "$search" survives only when no explicit And/Or operation appeared between the
            // terms. In that case the configured search operation (AND by default) joins two or
            // more entries, and a single entry replaces the whole object.
            if (_queryObject.containsField("$search"))
            {
                BasicDBObject[] _o = (BasicDBObject[]) _queryObject.get("$search");
                _queryObject.removeField("$search");

                if (_o.length > 1)
                {
                    _queryObject.put(this.getSearchConcatOperator(this.isSearchByOr()), _o);
                }
                else if (_o.length == 1)
                {
                    _queryObject = _o[0];
                }
            }
        }

        // This is empty when there is no search query, and callers test for isEmpty() to skip the
        // search part.
        return _queryObject;
    }

    /**
     * Generates a query object for a specific field and search string.
     *
     * @param field
     *            The name of the field.
     * @param query
     *            The search query.
     *
     * @return The query object.
     *
     * @throws Exception
     *             if something went wrong when building the query.
     */
    private BasicDBObject buildSearchQuery(final String field, final String query) throws Exception
    {
        BasicDBObject queryObject = new BasicDBObject();
        BasicDBObject searchObject = new BasicDBObject();

        // For a query exactly to the text field without field prefix
        if ((StringUtils.isEmpty(field) || field.equals("*")) && !StringUtils.isEmpty(query))
        {
            String _searchValue = this.buildSearchValue(query, false, false);

            queryObject.put("$or", ArrayUtils.concatToNew(new BasicDBObject[]
            { new BasicDBObject(MongoQueryManager.TEXT_SEARCH_PROPERTY, _searchValue),
                    new BasicDBObject(MongoQueryManager.BINARY_SEARCH_PROPERTY, _searchValue) }));
        }
        else
        {
            // For a field search, the "()" empty markers and the "--" exclusions are stripped
            // first. What remains becomes the positive regex match. For example, "abc|--x" leaves
            // "abc|".
            String queryWithoutSpecialSearch = this.removeNonSearch(this.removeEmptySearch(query));

            // For a query on a specific property
            if (StringUtils.isNotEmpty(queryWithoutSpecialSearch))
            {
                searchObject.put("$regex",
                        this.buildSearchValue(queryWithoutSpecialSearch, true, false));
                searchObject.put("$options", "i");

                // The field is matched directly and also through its text search shadow field,
                // whose name is TEXT_SEARCH_PROPERTY followed by the field name, for example
                // "_textSearchtitle".
                queryObject.put("$or", ArrayUtils.concatToNew(new BasicDBObject[]
                { new BasicDBObject(field, searchObject), new BasicDBObject(
                        MongoQueryManager.TEXT_SEARCH_PROPERTY + field, searchObject) }));
            }

            // For a query on a specific property searching for empty values
            if (this.hasEmptySearch(query))
            {
                BasicDBObject[] or = (BasicDBObject[]) queryObject.get("$or");

                if (or == null)
                {
                    or = new BasicDBObject[0];
                }

                // empty utility node
                BasicDBObject[] utility = new BasicDBObject[0];
                utility = ArrayUtils.add(utility, new BasicDBObject("utilityNode",
                        new BasicDBObject("$exists", false)));
                utility = ArrayUtils.add(utility,
                        new BasicDBObject("utilityNode", null));

                BasicDBObject utilityQuery = new BasicDBObject("$or", utility);

                // empty search value
                BasicDBObject[] empty = new BasicDBObject[0];
                empty = ArrayUtils.add(empty,
                        new BasicDBObject(field, new BasicDBObject("$exists", false)));
                empty = ArrayUtils.add(empty, new BasicDBObject(field, null));

                BasicDBObject emptyQuery = new BasicDBObject("$or", empty);

                // And the two query parts together
                BasicDBObject[] and = new BasicDBObject[0];
                and = ArrayUtils.add(and, utilityQuery);
                and = ArrayUtils.add(and, emptyQuery);

                BasicDBObject andQuery = new BasicDBObject("$and", and);
                or = ArrayUtils.add(or, andQuery);

                queryObject.put("$or", or);
            }

            // Exclusions ("--term") match field values that do not contain the term, again
            // restricted to non-utility nodes. If there is no positive part, this AND becomes the
            // whole query.
            if (this.hasNonSearch(query))
            {
                BasicDBObject[] or = (BasicDBObject[]) queryObject.get("$or");

                // empty utility node
                BasicDBObject[] utility = new BasicDBObject[0];
                utility = ArrayUtils.add(utility, new BasicDBObject("utilityNode",
                        new BasicDBObject("$exists", false)));
                utility = ArrayUtils.add(utility,
                        new BasicDBObject("utilityNode", null));

                BasicDBObject utilityQuery = new BasicDBObject("$or", utility);

                // query
                BasicDBObject nonQuery;
                BasicDBObject[] nonArray = new BasicDBObject[0];

                for (String nonSearch : this.getNonSearch(query))
                {
                    BasicDBObject non = new BasicDBObject();
                    non.put("$regex", this.buildSearchValue(nonSearch, true, true));
                    non.put("$options", "i");

                    non = new BasicDBObject(field, non);
                    nonArray = ArrayUtils.add(nonArray, non);
                }

                // A single exclusion is used directly. Several exclusions are ORed, so a value
                // passes if it avoids at least one of the excluded terms.
                if (nonArray != null && nonArray.length == 1)
                {
                    nonQuery = nonArray[0];
                }
                else
                {
                    nonQuery = new BasicDBObject("$or", nonArray);
                }

                // And the two query parts together
                BasicDBObject[] and = new BasicDBObject[0];
                and = ArrayUtils.add(and, utilityQuery);
                and = ArrayUtils.add(and, nonQuery);

                BasicDBObject andQuery = new BasicDBObject("$and", and);

                if (or == null)
                {
                    queryObject = andQuery;
                }
                else
                {
                    or = ArrayUtils.add(or, andQuery);
                    queryObject.put("$or", or);
                }
            }
        }

        return queryObject;
    }

    /**
     * Generates a valid text search values from a search string.
     *
     * @param value
     *            The search string.
     * @param escape
     *            Indicates if the wildcards of the search string should be converted into a
     *            regular expression.
     * @param negative
     *            Indicates if the search string should be used as a negative search or not.
     *
     * @return A valid text search value.
     */
    private String buildSearchValue(final String value, final boolean escape,
            final boolean negative)
    {
        Arg.notNull(value, "value");

        String out = value;

        if (negative)
        {
            // This builds a negative lookahead regex: a value matches only if no position starts
            // the term. For example, "foo" gives ^((?!foo).)*$. "|" stays unescaped, so "a|b"
            // excludes either alternative.
            out = "^((?!" + this.escapeSearchPattern(out, "|") + ").)*$";
        }
        else
        {
            if (escape)
            {
                // "*" and "|" keep their regex meaning. Every other metacharacter is escaped to a
                // literal.
                out = this.escapeSearchPattern(out, "*|");

                // A * becomes a lazy wildcard match
                out = out.replaceAll("\\*", "\\.\\*\\?");

                // Unless the pattern starts with a wildcard, the match must begin at the start of
                // the value or after whitespace, so only whole-word prefixes match. For example,
                // "foo" becomes (^|[ \t...]+)foo($|[ \t...]+).
                if (out.indexOf(".*?") != 0)
                {
                    out = "(^|[ \\t\\r\\n\\v\\f]+)" + out;
                }

                // The same rule applies at the end: without a trailing wildcard the term must be
                // followed by whitespace or the end of the value.
                if (out.indexOf(".*?") != out.length() - 3)
                {
                    out += "($|[ \\t\\r\\n\\v\\f]+)";
                }
            }
        }

        // The value is lower-cased to fit the lower-cased search index. The sequence "::" is then
        // turned into a regex alternation "|".
        return out == null ? null : out.toLowerCase().replaceAll("(:\\:)", "\\|");
    }

    /**
     * Escapes the regular expression meta characters of a search string.
     *
     * @param value
     *            The search string.
     * @param keep
     *            The meta characters which keep their regular expression meaning.
     *
     * @return The search string with escaped meta characters.
     */
    private String escapeSearchPattern(final String value, final String keep)
    {
        StringBuilder _out = new StringBuilder(value.length());

        for (char _c : value.toCharArray())
        {
            // Each character is checked against the fixed set of regex metacharacters. It gets a
            // backslash only when it is not listed in keep.
            if ("\\^$.?+*()[]{}|".indexOf(_c) >= 0 && keep.indexOf(_c) < 0)
            {
                _out.append('\\');
            }

            _out.append(_c);
        }

        return _out.toString();
    }

    /**
     * Appends a select operation to a query object.
     *
     * @param queryObject
     *            The object to add the new information.
     * @param selectQuery
     *            The query about what to select.
     *
     * @return The new query.
     *
     * @throws Exception
     *             if a problem occurred with building the query.
     */
    private BasicDBObject buildSelectQuery(BasicDBObject queryObject,
            final IQuery selectQuery) throws Exception
    {
        Arg.notNull(queryObject, "queryObject");

        if (!this.isEmpty(selectQuery))
        {
            // "$select" is added only to an empty object. A query object that already holds
            // operators keeps them, and new operations go into the existing list.
            if (queryObject.isEmpty())
            {
                queryObject.put("$select", new BasicDBObject[0]);
            }

            Iterator<IQueryOperation> _query = selectQuery.getQueryOperations();

            while (_query.hasNext())
            {
                IQueryOperation _q = _query.next();

                if (_q instanceof IQueryTerm)
                {
                    IQueryTerm _t = (IQueryTerm) _q;

                    // A select term must name a concrete property. The wildcard is only meaningful
                    // for search terms.
                    if (_t.getProperty().equals("*"))
                    {
                        throw new IllegalArgumentException(
                                "The wildcard property * is not supported for select query terms.");
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.NOT_EQUAL))
                    {
                        this.addSelectOperation(queryObject, new BasicDBObject(_t.getProperty(),
                                new BasicDBObject("$ne", this.buildSelectValue(_t.getValue()))));
                        // Equality, range and existence terms ask the session to index the
                        // property. Regex terms (CONTAINS, STARTS_WITH) do not.
                        this.ensureIndex(_t.getProperty());
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.CONTAINS)
                            && _t.getValue() instanceof String)
                    {
                        BasicDBObject _regex = new BasicDBObject();

                        // A CONTAINS value of "*" matches any value of the property. Other values
                        // are passed to the regex unescaped, so regex syntax in the value stays
                        // active.
                        if (_t.getValue() != null && _t.getValue().toString().equals("*"))
                        {
                            _regex.put("$regex", ".*?");
                        }
                        else
                        {
                            _regex.put("$regex", this.buildSelectValue(_t.getValue()));
                        }

                        _regex.put("$options", "i");
                        this.addSelectOperation(queryObject,
                                new BasicDBObject(_t.getProperty(), _regex));
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.STARTS_WITH)
                            && _t.getValue() instanceof String)
                    {
                        BasicDBObject _regex = new BasicDBObject();
                        // STARTS_WITH is anchored with "^" and, unlike CONTAINS, is case sensitive
                        // because no "i" option is set.
                        _regex.put("$regex", "^" + this.buildSelectValue(_t.getValue()));

                        this.addSelectOperation(queryObject,
                                new BasicDBObject(_t.getProperty(), _regex));
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.EXISTS))
                    {
                        this.addSelectOperation(queryObject,
                                new BasicDBObject(_t.getProperty(),
                                        new BasicDBObject("$exists",
                                                this.buildSelectValue(_t.getValue()))));
                        this.ensureIndex(_t.getProperty());
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.EQUALS))
                    {
                        this.addSelectOperation(queryObject, new BasicDBObject(_t.getProperty(),
                                this.buildSelectValue(_t.getValue())));
                        this.ensureIndex(_t.getProperty());
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.GREATER))
                    {
                        this.addSelectOperation(queryObject,
                                new BasicDBObject(_t.getProperty(), new BasicDBObject("$gt",
                                        this.buildSelectValue(_t.getValue()))));
                        this.ensureIndex(_t.getProperty());
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.GREATER_OR_EQUAL))
                    {
                        this.addSelectOperation(queryObject,
                                new BasicDBObject(_t.getProperty(), new BasicDBObject("$gte",
                                        this.buildSelectValue(_t.getValue()))));
                        this.ensureIndex(_t.getProperty());
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.LESS))
                    {
                        this.addSelectOperation(queryObject,
                                new BasicDBObject(_t.getProperty(), new BasicDBObject("$lt",
                                        this.buildSelectValue(_t.getValue()))));
                        this.ensureIndex(_t.getProperty());
                    }
                    else if (_t.getOperator().equals(IQueryTerm.Operator.LESS_OR_EQUAL))
                    {
                        this.addSelectOperation(queryObject,
                                new BasicDBObject(_t.getProperty(), new BasicDBObject("$lte",
                                        this.buildSelectValue(_t.getValue()))));
                        this.ensureIndex(_t.getProperty());
                    }
                    else
                    {
                        // Reaching this branch means a CONTAINS or STARTS_WITH term whose value is
                        // not a String, or an operator with no mapping.
                        throw new IllegalArgumentException(
                                "The " + TextMessage.message("operator", _t.getOperator())
                                        + " is not supported for select query terms with a value type of "
                                        + TextMessage.message("type", _t.getValue().getClass())
                                        + ".");
                    }
                }
                else if (_q instanceof IQuery)
                {
                    // A nested query is built independently and appended to the current combinator
                    // list. It requires the current level to already have a list, otherwise an
                    // IllegalStateException is thrown.
                    String _field = null;

                    if (queryObject.containsField("$select"))
                    {
                        _field = "$select";
                    }
                    else
                    {
                        if (queryObject.containsField("$and"))
                        {
                            _field = "$and";
                        }
                        else
                        {
                            if (queryObject.containsField("$or"))
                            {
                                _field = "$or";
                            }
                            else
                            {
                                throw new IllegalStateException();
                            }
                        }
                    }

                    BasicDBObject[] _o = (BasicDBObject[]) queryObject.get(_field);
                    BasicDBObject _newLevel = this.buildSelectQuery(new BasicDBObject(),
                            (IQuery) _q);

                    _o = ArrayUtils.add(_o, _newLevel);
                    queryObject.put(_field, _o);
                }
                else
                {
                    // An And/Or operation renames the pending "$select" list to "$and" or "$or".
                    // An Or after "$and", or an And after "$or", is rejected.
                    if (_query.hasNext())
                    {
                        if (_q instanceof Or)
                        {
                            if (queryObject.containsField("$and"))
                            {
                                throw new IllegalStateException("You can not combine OR and AND.");
                            }
                            else if (queryObject.containsField("$select"))
                            {
                                Object _o = queryObject.get("$select");
                                queryObject.removeField("$select");
                                queryObject.put("$or", _o);
                            }
                        }
                        else if (_q instanceof And)
                        {
                            if (queryObject.containsField("$or"))
                            {
                                throw new IllegalStateException("You can not combine OR and AND.");
                            }
                            else if (queryObject.containsField("$select"))
                            {
                                Object _o = queryObject.get("$select");
                                queryObject.removeField("$select");
                                queryObject.put("$and", _o);
                            }
                        }
                    }
                }
            }
        }

        // A leftover "$select" defaults to AND semantics for two or more entries. A single entry
        // replaces the query object, and an empty list is simply removed.
        if (queryObject.containsField("$select"))
        {
            BasicDBObject[] _o = (BasicDBObject[]) queryObject.get("$select");
            queryObject.removeField("$select");

            if (_o.length > 1)
            {
                queryObject.put("$and", _o);
            }
            else if (_o.length == 1)
            {
                queryObject = _o[0];
            }
        }

        return queryObject;
    }

    /**
     * Generates a query object from the {@link #selectQuery} object, the {@link #searchQuery}
     * object, the parent path and the specified scope.
     *
     * @param includeRoot
     *            Indicates if the root node should be included into the results.
     * @param onlyRoot
     *            Indicates if only the root node should be returned.
     *
     * @return The query object.
     *
     * @throws Exception
     *             if something went wrong when building the query.
     */
    private BasicDBObject buildSelectQuery(final boolean includeRoot, final boolean onlyRoot)
            throws Exception
    {
        BasicDBObject _queryObject = this.buildSelectQuery(new BasicDBObject(), this.selectQuery);
        BasicDBObject _searchQueryObject = this.buildSearchQuery();
        BasicDBObject _onlyRoot = null;
        BasicDBObject _path = null;
        BasicDBObject _tagging = null;
        BasicDBObject _referenceCache = null;

        // In root-only mode only the node at the query path is matched, ANDed with the select and
        // search parts. The scope and tagging filters are not applied.
        if (onlyRoot)
        {
            // only return the root node
            _onlyRoot = new BasicDBObject("_path", this.queryPath);

            if (_queryObject.isEmpty())
            {
                _queryObject = _onlyRoot;
            }
            else
            {
                if (_queryObject.get("$and") != null)
                {
                    DBObject[] _queryArray = (DBObject[]) _queryObject.get("$and");
                    _queryArray = ArrayUtils.add(_queryArray, _onlyRoot);
                    _queryObject = new BasicDBObject("$and", _queryArray);
                }
                else
                {
                    _queryObject = new BasicDBObject("$and",
                            ArrayUtils.concatToNew(new BasicDBObject[]
                            { _queryObject, _onlyRoot }));
                }
            }

            if (!_searchQueryObject.isEmpty())
            {
                if (_queryObject.get("$and") != null)
                {
                    DBObject[] _queryArray = (DBObject[]) _queryObject.get("$and");
                    _queryArray = ArrayUtils.add(_queryArray, _searchQueryObject);
                    // This puts into the object that holds "$and". If that object came from the
                    // select query it is changed in place.
                    _queryObject.put("$and", _queryArray);
                }
                else
                {
                    _queryObject = new BasicDBObject("$and",
                            ArrayUtils.concatToNew(new BasicDBObject[]
                            { _queryObject, _searchQueryObject }));
                }
            }

            return _queryObject;
        }

        // not the root path
        if (!MongoNode.isRoot(this.queryPath))
        {
            if (includeRoot)
            {
                // include the current node and its descendants
                _path = new BasicDBObject("_path", new BasicDBObject("$regex",
                        "^" + StringUtils.escapeRegEx(MongoNode.normalize(this.queryPath,
                                NormalizePath.Norm.REMOVE_ENDING_SLASH)) + "(/|$)"));
            }
            else
            {
                // exclude the current node
                _path = new BasicDBObject("_path", new BasicDBObject("$regex",
                        "^" + StringUtils.escapeRegEx(
                                MongoNode.normalize(this.queryPath, NormalizePath.Norm.ADD_SLASH))));
            }

            _referenceCache = new BasicDBObject("referenceCache",
                    new BasicDBObject("$regex", "^" + StringUtils.escapeRegEx(
                            MongoNode.normalize(this.queryPath, NormalizePath.Norm.ADD_SLASH))));

            _tagging = new BasicDBObject("_tagging",
                    new BasicDBObject("$regex", "^" + StringUtils.escapeRegEx(
                            MongoNode.normalize(this.queryPath, NormalizePath.Norm.ADD_SLASH))));

            BasicDBObject _parent = new BasicDBObject();
            _parent.put("$or", ArrayUtils.concatToNew(new BasicDBObject[]
            { _path, _tagging, _referenceCache }));

            if (_queryObject.isEmpty())
            {
                _queryObject = _parent;
            }
            else
            {
                if (_queryObject.get("$and") != null)
                {
                    DBObject[] _queryArray = (DBObject[]) _queryObject.get("$and");
                    _queryArray = ArrayUtils.add(_queryArray, _parent);
                    _queryObject = new BasicDBObject("$and", _queryArray);
                }
                else
                {
                    _queryObject = new BasicDBObject("$and",
                            ArrayUtils.concatToNew(new BasicDBObject[]
                            { _queryObject, _parent }));
                }
            }
        }
        else
        {
            // At the root, the DESCENDANTS scope needs no path filter. CHILDREN is narrowed to
            // nodes whose parent id is "/".
            if (this.getScope().equals(Scope.CHILDREN))
            {
                BasicDBObject _parent = new BasicDBObject("_parentId", "/");

                if (_queryObject.isEmpty())
                {
                    _queryObject = _parent;
                }
                else
                {
                    if (_queryObject.get("$and") != null)
                    {
                        DBObject[] _queryArray = (DBObject[]) _queryObject.get("$and");
                        _queryArray = ArrayUtils.add(_queryArray, _parent);
                        _queryObject = new BasicDBObject("$and", _queryArray);
                    }
                    else
                    {
                        _queryObject = new BasicDBObject("$and",
                                ArrayUtils.concatToNew(new BasicDBObject[]
                                { _queryObject, _parent }));
                    }
                }
            }
        }

        // Exclude nodes which are currently tagged with a tag
        BasicDBObject _noTagging = new BasicDBObject();
        this.ensureIndex("taggingNode");

        _noTagging.put("$or", ArrayUtils.concatToNew(new BasicDBObject[]
        { new BasicDBObject("taggingNode", new BasicDBObject("$exists", false)),
                new BasicDBObject("taggingNode", false) }));

        if (_queryObject.get("$and") != null)
        {
            DBObject[] _queryArray = (DBObject[]) _queryObject.get("$and");
            _queryArray = ArrayUtils.add(_queryArray, _noTagging);
            _queryObject.put("$and", _queryArray);
        }
        else
        {
            if (_queryObject.isEmpty())
            {
                _queryObject = _noTagging;
            }
            else
            {
                _queryObject = new BasicDBObject("$and", ArrayUtils.concatToNew(new BasicDBObject[]
                { _queryObject, _noTagging }));
            }
        }

        // The search part is added last, so it always ends up inside the top-level "$and".
        if (!_searchQueryObject.isEmpty())
        {
            if (_queryObject.get("$and") != null)
            {
                DBObject[] _queryArray = (DBObject[]) _queryObject.get("$and");
                _queryArray = ArrayUtils.add(_queryArray, _searchQueryObject);
                _queryObject.put("$and", _queryArray);
            }
            else
            {
                _queryObject = new BasicDBObject("$and",
                        ArrayUtils.concatToNew(new BasicDBObject[]
                        { _queryObject, _searchQueryObject }));
            }
        }

        return _queryObject;
    }

    /**
     * Returns a valid query value.
     *
     * @param value
     *            The value to be put into the query object.
     *
     * @return The valid selection value.
     */
    private Object buildSelectValue(final Object value)
    {
        Arg.notNull(value, "value");

        // A Calendar is stored as its Date, because the driver compares dates as Date objects.
        if (value instanceof Calendar)
        {
            return ((Calendar) value).getTime();
        }

        return value;
    }

    public void clear()
    {
        // This clears both queries. Scope and search operation stay unchanged.
        this.searchQuery = null;
        this.selectQuery = null;
    }

    /**
     * Ensures that a property field is indexed in the {@link #querySession}.
     *
     * @param property
     *            The property to index.
     *
     * @throws Exception
     *             if the property could not be indexed.
     */
    private void ensureIndex(final String property) throws Exception
    {
        // Without a session, for example when called from toString(), no index is requested.
        if (this.querySession != null && property != null)
        {
            this.querySession.ensureIndex(property, 1);
        }
    }

    /**
     * Executes a query.
     *
     * @param query
     *            The query to execute.
     * @param maintainReadAccess
     *            Indicates if read access information should be retrieved.
     * @param limit
     *            The maximum number of nodes to retrieve with the query.
     * @param principal
     *            The principal to check the access rights for.
     *
     * @return A collection of contained nodes.
     *
     * @throws Exception
     *             if the nodes could not be retrieved.
     */
    private Collection<MongoNode> executeQuery(final DBObject query,
            final boolean maintainReadAccess, final int limit, final Principal principal)
            throws Exception
    {
        Date _start = new Date();

        if (logger.isDebugEnabled())
        {
            logger.debug(this.getScope()
                    + (maintainReadAccess ? " MAINTAIN READ " : " IGNORE ACCESS ") + " " + query);
        }

        // Retrieve the query result
        DBCursor _cursor = this.querySession.getCollection().find(query,
                MongoNode.getExclusionFields());

        if (logger.isDebugEnabled())
        {
            Date _now = new Date();
            logger.debug(
                    "Find operation took " + TextMessage.durationAdaptUnit(_now.getTime()
                            - _start.getTime(), StringUtils.DurationUnit.MILLISECONDS));
        }

        Collection<MongoNode> _result = new ArrayList<>();
        long _counter = 0;

        // Iterator through each entry of the query result.
        while (_cursor.hasNext() && _counter < limit)
        {
            MongoNode _n = new MongoNode(this.querySession, _cursor.next());

            // Check if the result is a valid query path entry
            if (this.isValidPath(this.queryPath, _n))
            {
                if (maintainReadAccess && this.getAccessManager().isAllowedTo(
                        IAccessManager.Operation.READ, _n, principal))
                {
                    _result.add(_n);
                    _counter++;
                }
                else if (!maintainReadAccess)
                {
                    _result.add(_n);
                    _counter++;
                }
            }
        }

        if (logger.isDebugEnabled())
        {
            Date _now = new Date();
            logger.debug("Execution of query " + "with initial result "
                    + TextMessage.message("size", _cursor.count()) + " and resulting "
                    + TextMessage.message("count", _counter) + " nodes took "
                    + TextMessage.durationAdaptUnit(_now.getTime() - _start.getTime(),
                            StringUtils.DurationUnit.MILLISECONDS)
                    + ".");
        }

        return _result;
    }

    /**
     * Executes a query.
     *
     * @param query
     *            The query object to execute.
     * @param field
     *            The name of the MongoDB field to return.
     * @param fieldClass
     *            The expected class type of a field value.
     * @param result
     *            The collection to put the resulting field values into.
     *
     * @throws Exception
     *             if the query could not be executed.
     */
    @SuppressWarnings("unchecked")
    private <T> void executeQuery(final DBObject query, final String field,
            final Class<T> fieldClass, final Collection<T> result) throws Exception
    {
        Arg.notEmpty(field, "field");
        Arg.notNull(fieldClass, "fieldClass");
        Arg.notNull(result, "result");

        Date _start = new Date();

        // Only the requested field is projected. No path validation, access check or limit is
        // applied in this variant.
        DBCursor _cursor = this.querySession.getCollection().find(query,
                new BasicDBObject(field, 1));

        if (logger.isDebugEnabled())
        {
            Date _now = new Date();
            logger.debug(
                    "Find operation took " + TextMessage.durationAdaptUnit(_now.getTime()
                            - _start.getTime(), StringUtils.DurationUnit.MILLISECONDS));
        }

        long counter = 0;

        while (_cursor.hasNext())
        {
            DBObject next = _cursor.next();
            Object fieldValue = next.get(field);

            // When String is requested, any non-null value is converted to text. Otherwise only
            // values of the requested type are kept, and others are silently skipped.
            if (fieldValue != null && String.class.isAssignableFrom(fieldClass))
            {
                result.add((T) StringUtils.toString(fieldValue));
                counter++;
            }
            else
            {
                if (fieldValue != null && fieldClass.isAssignableFrom(fieldValue.getClass()))
                {
                    result.add((T) fieldValue);
                    counter++;
                }
            }
        }

        if (logger.isDebugEnabled())
        {
            Date _now = new Date();
            logger.debug("Execution of query " + "with initial result "
                    + TextMessage.message("size", _cursor.count()) + " and resulting "
                    + TextMessage.message("count", counter) + " nodes took "
                    + TextMessage.durationAdaptUnit(_now.getTime() - _start.getTime(),
                            StringUtils.DurationUnit.MILLISECONDS)
                    + ".");
        }
    }

    @Override
    public Set<String> extractBinarySearchWords(MongoNode node) throws Exception
    {
        // Extract search tokens from binary files
        Set<String> _searchWords = new HashSet<>();

        try
        {
            // Failures are logged and swallowed, so a node with unreadable binaries still yields
            // the words gathered so far, possibly none.
            IBinary[] _binaries = this.getNodeManager().getBinaryManager().getBinaries(node);

            if (_binaries != null)
            {
                // Words are lower-cased, and parsing is capped at TOKEN_LIMIT tokens per binary.
                BinaryParser _parser = new BinaryParser(CharacterCase.LOWER,
                        MongoQueryManager.TOKEN_LIMIT);

                for (IBinary _b : _binaries)
                {
                    try
                    {
                        Set<String> _words = _parser.parseBinary(_b);

                        // Free the memory right away
                        _b.setData(null);

                        _searchWords.addAll(_words);
                    }
                    catch (Throwable _t)
                    {
                        logger.error("Failure when parsing document for search words", _t);
                    }
                }
            }
        }
        catch (Exception _t)
        {
            logger.error("Failure when extracting search words", _t);
        }

        return _searchWords;
    }

    /**
     * Generates a query for field search query terms.
     *
     * @param query
     *            The query term.
     * @param fieldQueries
     *            The root query object.
     *
     * @throws Exception
     *             if the query could not be created.
     */
    private void extractFieldSearch(final IQueryTerm query, final DBObject fieldQueries)
            throws Exception
    {
        StringBuffer _newQuery = new StringBuffer();

        DBObject[] _fieldQueryArray = null;
        String _operator = "$search";

        // The target list is chosen the same way as in addSelectOperation, but with "$search" as
        // the temporary key.
        if (fieldQueries.containsField("$search"))
        {
            if (fieldQueries.get("$search") != null)
            {
                _fieldQueryArray = (DBObject[]) fieldQueries.get("$search");
            }
        }
        else if (fieldQueries.containsField("$and"))
        {
            _operator = "$and";

            if (fieldQueries.get("$and") != null)
            {
                _fieldQueryArray = (DBObject[]) fieldQueries.get("$and");
            }
        }
        else if (fieldQueries.containsField("$or"))
        {
            _operator = "$or";

            if (fieldQueries.get("$or") != null)
            {
                _fieldQueryArray = (DBObject[]) fieldQueries.get("$or");
            }
        }

        if (_fieldQueryArray == null)
        {
            _fieldQueryArray = new BasicDBObject[0];
        }

        // Field search query
        if (StringUtils.isEmpty(query.getProperty()) || query.getProperty().equals("*"))
        {
            Pattern _pattern = this.searchQueryFieldPattern();
            // This calls toString() on the value without a null check, so a null term value
            // throws.
            Matcher _m = _pattern.matcher(query.getValue().toString());

            boolean _found = false;

            while (_m.find())
            {
                _found = true;
                _fieldQueryArray = ArrayUtils.add(_fieldQueryArray,
                        this.buildSearchQuery(this.getProperty(_m), this.getValue(_m)));

                _m.appendReplacement(_newQuery, "");
            }

            _m.appendTail(_newQuery);

            Set<String> _tokens = null;

            if (_found)
            {
                _tokens = Tokenizer.tokenize(_newQuery.toString(), CharacterCase.LOWER, 0);
            }
            else
            {
                _tokens = Tokenizer.tokenize(query.getValue().toString(), CharacterCase.LOWER, 0);
            }

            BasicDBObject _q = this.buildAndQuery(query.getProperty(), _tokens);

            if (_q != null)
            {
                _fieldQueryArray = ArrayUtils.add(_fieldQueryArray, _q);
            }
        }
        else
        {
            _fieldQueryArray = ArrayUtils.add(_fieldQueryArray, this.buildSearchQuery(
                    query.getProperty(), query.getValue().toString()));
        }

        fieldQueries.put(_operator, _fieldQueryArray);
    }

    /**
     * Extracts the parent path of a path.
     *
     * @param path
     *            The path to extract the parent path from.
     *
     * @return The extracted parent path.
     */
    private String extractParentPath(final String path)
    {
        if (path != null)
        {
            int _idx = path.lastIndexOf('/');

            // An index of 0 (for example "/a") yields null rather than "/", so an entry directly
            // under the root has no parent string.
            if (_idx > 0)
            {
                return path.substring(0, _idx);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Extracts search words from a map.
     *
     * @param map
     *            The map potentially holding textual information.
     * @param locale
     *            The language of the words.
     * @param searchWords
     *            The collection to add all extracted words to.
     */
    private void extractSearchWords(final Map<String, Object> map, final Locale locale,
            final Set<String> searchWords)
    {
        Set<String> keySet = map.keySet();
        Locale currentLocale = locale;

        // The language is taken from the outermost map that has a "language" entry and then passed
        // down to nested maps.
        if (currentLocale == null)
        {
            currentLocale = this.getLocale(map);
        }

        for (String key : keySet)
        {
            // The search index fields themselves are skipped to avoid feeding old index text back
            // in. System fields are skipped too, except "_path", whose segments stay searchable.
            if (StringUtils.isDifferent(MongoQueryManager.TEXT_SEARCH_PROPERTY, key)
                    && StringUtils.isDifferent(MongoQueryManager.BINARY_SEARCH_PROPERTY, key)
                    && (key.equals("_path")
                            || !ArrayUtils.contains(MongoNode.SYSTEM_FIELDS, key)))
            {
                this.extractSearchWords(map.get(key), currentLocale, searchWords);
            }
        }
    }

    @Override
    public Set<String> extractSearchWords(MongoNode node) throws Exception
    {
        Arg.notNull(node, "node");

        Set<String> _searchWords = new HashSet<>();

        this.extractSearchWords(node, null, _searchWords);

        return _searchWords;
    }

    /**
     * Extracts search words from an object.
     *
     * @param object
     *            The object potentially holding textual information.
     * @param locale
     *            The language of the words.
     * @param searchWords
     *            The collection to add all extracted words to.
     */
    @SuppressWarnings("unchecked")
    public void extractSearchWords(final Object object, final Locale locale,
            final Set<String> searchWords)
    {
        if (object != null)
        {
            if (object instanceof Map<?, ?>)
            {
                this.extractSearchWords((Map<String, Object>) object, locale, searchWords);
            }
            else
            {
                if (object instanceof Collection<?>)
                {
                    for (Object _listObject : ((Collection<?>) object))
                    {
                        this.extractSearchWords(_listObject, locale, searchWords);
                    }

                    // Elements are handled recursively. Any other non-null value is tokenized
                    // through its string form.
                    return;
                }
                else
                {
                    String _s = object.toString();

                    if (_s != null)
                    {
                        searchWords.addAll(Tokenizer.tokenize(_s, CharacterCase.LOWER, 0));
                    }
                }
            }
        }
    }

    /**
     * Returns the {@link #accessManager} for the queries.
     *
     * @return The {@link #accessManager} for the queries.
     */
    private IAccessManager getAccessManager()
    {
        if (this.accessManager == null)
        {
            this.accessManager = this.getNodeManager().getAccessManager();
        }

        return this.accessManager;
    }

    /**
     * Returns the content manager instance for the repository to query.
     *
     * @return The content manager instance.
     */
    private IContentManager<MongoSession, MongoNode> getContentManager()
    {
        return this.repositoryResolver.resolveRepository().getContentManager();
    }

    @Override
    public String getLanguageCode(final Locale locale)
    {
        return Tokenizer.getLanguageCode(locale);
    }

    /**
     * Retrieves the locale from a MongoDB structured map.
     *
     * @param map
     *            The MongoDB structured map
     *
     * @return The locale or <code>null</code> if the map have o language entry.
     */
    private Locale getLocale(final Map<String, Object> map)
    {
        if (map.containsKey("language"))
        {
            return this.getLocale((String) map.get("language"));
        }

        return null;
    }

    @Override
    public Locale getLocale(String languageCode)
    {
        return Tokenizer.getLocale(languageCode);
    }

    /**
     * Returns the {@link #nodeManager} for the queries.
     *
     * @return The {@link #nodeManager} for the queries.
     */
    private MongoNodeManager getNodeManager()
    {
        if (this.nodeManager == null)
        {
            this.nodeManager = (MongoNodeManager) this.repositoryResolver.resolveRepository()
                    .getNodeManager();
        }

        return this.nodeManager;
    }

    /**
     * Extracts a query from a query string indicating negative searches.
     *
     * @param query
     *            The query string.
     *
     * @return The query as a set of fields.
     */
    private Set<String> getNonSearch(final String query)
    {
        Set<String> nonSearch = new HashSet<>();

        if (query != null)
        {
            // This captures the text after "--" up to the next "|" or the end, lazily.
            // [\P{M}\p{M}] matches any character, including line breaks. Empty captures such as
            // "--|" are dropped.
            Pattern pattern = Pattern.compile("(--)([\\P{M}\\p{M}]*?)(\\||$)", Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(query);

            while (m.find())
            {
                if (StringUtils.isNotEmpty(m.group(2)))
                {
                    nonSearch.add(m.group(2));
                }
            }

            return nonSearch;
        }

        return nonSearch;
    }

    public Set<String> getProperties(final IQuery query)
    {
        Arg.notNull(query, "query");

        Set<String> properties = new HashSet<>();
        this.getProperties(query, properties);

        return properties;
    }

    /**
     * Returns the properties contained in a query operation.
     *
     * @param operation
     *            The query operation to extract the properties from.
     * @param properties
     *            The set to put the extracted properties into.
     */
    private void getProperties(final IQueryOperation operation, final Set<String> properties)
    {
        if (operation instanceof IQueryTerm)
        {
            properties.add(((IQueryTerm) operation).getProperty());

            Object value = ((IQueryTerm) operation).getValue();

            if (value instanceof IQueryOperation)
            {
                this.getProperties((IQueryOperation) value, properties);
            }
            else
            {
                if (value instanceof String)
                {
                    Pattern _pattern = this.searchQueryFieldPattern();
                    Matcher _m = _pattern.matcher((String) value);

                    while (_m.find())
                    {
                        properties.add(this.getProperty(_m));
                    }
                }
            }
        }
        else if (operation instanceof IQuery)
        {
            Iterator<IQueryOperation> op = ((IQuery) operation).getQueryOperations();

            while (op.hasNext())
            {
                this.getProperties(op.next(), properties);
            }
        }
    }

    /**
     * Returns the query property part of a query term matcher.
     *
     * @param m
     *            The matcher with the query term.
     *
     * @return The query property part of a query term matcher.
     */
    private String getProperty(final Matcher m)
    {
        // Group 4 is the property path inside "[path=value]", per searchQueryFieldPattern.
        return m.group(4);
    }

    /**
     * Returns the {@link #scope}.
     *
     * @return The {@link #scope}.
     */
    private Scope getScope()
    {
        if (this.scope == null)
        {
            this.scope = Scope.DESCENDANTS;
        }

        return this.scope;
    }

    /**
     * Returns the type of operator for the search fields
     *
     * @param concatByOr
     *            Indicates if fields should be concatenated by or operation.
     *
     * @return The operator as MongoDB String.
     */
    private String getSearchConcatOperator(boolean concatByOr)
    {
        if (concatByOr)
        {
            return "$or";
        }

        return "$and";
    }

    /**
     * Returns the type of operation which is used to concatenate fields.
     *
     * @return The {@link IQueryOperation}.
     */
    private IQueryOperation getSearchQueryOperation()
    {
        if (this.searchOperation == null)
        {
            this.searchOperation = And.INSTANCE;
        }

        return this.searchOperation;
    }

    /**
     * Returns the tagging entries of a node.
     *
     * @param node
     *            The node.
     *
     * @return The tagging path entries.
     *
     * @throws Exception
     *             if the tagging of a node can not be extracted.
     */
    private Set<String> getTagging(final MongoNode node) throws Exception
    {
        return this.getTaggingManager().get(node);
    }

    /**
     * Returns the tagging manager for the node manager of the query.
     *
     * @return The tagging manager
     */
    private ITaggingManager<MongoNode> getTaggingManager()
    {
        return this.getNodeManager().getTaggingManager();
    }

    /**
     * Returns help regarding the search functionality.
     *
     * @param locale
     *            The locale to get the help for.
     *
     * @return The list containing the help entries.
     */
    public List<String> getTextSearchHelp(final Locale locale)
    {
        List<String> _help = new ArrayList<>();

        String _helpString = PropertyResource.getString(this.getClass(), locale, "searchHelp");
        StringTokenizer _st = new StringTokenizer(_helpString, ";");

        while (_st.hasMoreTokens())
        {
            _help.add(_st.nextToken());
        }

        return _help;
    }

    /**
     * Returns the prefix for text search properties in the MongoDB.
     *
     * @return The prefix for text search properties in the MongoDB.
     */
    public String getTextSearchPropertyPrefix()
    {
        return MongoQueryManager.TEXT_SEARCH_PROPERTY;
    }

    /**
     * Returns the query value part of a query term matcher.
     *
     * @param m
     *            The matcher with the query term.
     *
     * @return The query value part of a query term matcher.
     */
    private String getValue(final Matcher m)
    {
        // Group 6 is the value inside "[path=value]".
        return m.group(6);
    }

    @Override
    public boolean hasContent(final MongoSession session, final String path,
            final boolean maintainReadAccess, final boolean includeNode, final boolean onlyNode,
            final Principal principal) throws Exception
    {
        Arg.notNull(session, "session");
        // This uses the same session/path state as query, so the query is built for this path and
        // the current scope.
        Arg.notEmpty(path, "rootPath");

        Date _start = new Date();
        this.querySession = session;
        this.queryPath = path;

        BasicDBObject _query = this.buildSelectQuery(includeNode, onlyNode);

        if (logger.isDebugEnabled())
        {
            logger.debug(this.getScope() + " " + _query);
        }

        // First check only the first match with the system fields
        DBObject _result = session.getCollection().findOne(_query,
                MongoNode.getSystemInclusionFields());

        if (_result == null)
        {
            return false;
        }

        MongoNode _n = new MongoNode(session, _result);

        // Check if the first match fulfills the query
        if (this.isValidPath(path, _n))
        {
            // Check the read access if required
            if (maintainReadAccess && this.getAccessManager().isAllowedTo(
                    IAccessManager.Operation.READ, _n, principal))
            {
                // A node only counts as content if it, or one of its ancestors, is a content node
                // and not a utility node.
                if (this.hasNonUtilityParent(_n))
                {
                    return true;
                }
            }
            else if (!maintainReadAccess)
            {
                if (this.hasNonUtilityParent(_n))
                {
                    return true;
                }
            }
        }

        // Check with rest of the paths
        DBCursor _list = session.getCollection().find(_query, MongoNode.getExclusionFields());

        while (_list.hasNext())
        {
            MongoNode _n1 = new MongoNode(session, _list.next());

            // Check if the path fulfills the query
            if (this.isValidPath(path, _n1))
            {
                // Check the read access if required
                if (maintainReadAccess && this.getAccessManager().isAllowedTo(
                        IAccessManager.Operation.READ, _n1, principal))
                {
                    if (this.hasNonUtilityParent(_n1))
                    {
                        return true;
                    }
                }
                else if (!maintainReadAccess)
                {
                    if (this.hasNonUtilityParent(_n1))
                    {
                        return true;
                    }
                }
            }
        }

        if (logger.isDebugEnabled())
        {
            Date _now = new Date();
            logger.debug("hasContent operation took "
                    + TextMessage.durationAdaptUnit(_now.getTime() - _start.getTime(),
                            StringUtils.DurationUnit.MILLISECONDS)
                    + ".");
        }

        return false;
    }

    /**
     * Checks if the query contains an empty search.
     *
     * @param query
     *            The query to check for empty searches
     *
     * @return <code>true</code> if the query contains an empty search.
     */
    private boolean hasEmptySearch(String query)
    {
        // A null or empty query counts as an empty search, as does any "()" marker.
        return (StringUtils.isEmpty(query) || query.contains("()"));
    }

    /**
     * Checks if the query contains a non-search.
     *
     * @param query
     *            The query to check for non-searches
     *
     * @return <code>true</code> if the query contains an non-search.
     */
    private boolean hasNonSearch(String query)
    {
        return (query != null && query.contains("--"));
    }

    /**
     * Checks if a node has a parent which is not marked as a utility node.
     *
     * @param node
     *            The node to check.
     *
     * @return <code>true</code> if the node has a parent which is not marked as a utility node.
     *
     * @throws Exception
     *             if a parent node could not be retrieved.
     */
    private boolean hasNonUtilityParent(MongoNode node) throws Exception
    {
        if (!this.getContentManager().isUtilityNode(node)
                && this.getContentManager().isContentNode(node))
        {
            return true;
        }

        // The loop climbs to the root and returns on the first qualifying ancestor. Each level
        // loads the parent through getParent().
        while (!node.isRoot())
        {
            node = node.getParent();

            if (!this.getContentManager().isUtilityNode(node)
                    && this.getContentManager().isContentNode(node))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if the advanced text search modes are allowed.
     *
     * @return <code>true</code> if the advanced text search modes are allowed;
     */
    private boolean isAllowAdvancedTextSearch() throws Exception
    {
        return ((MongoRepository) this.repositoryResolver.resolveRepository())
                .isAllowAdvancedTextSearch();
    }

    /**
     * Checks if a path is child of another path.
     *
     * @param parentPath
     *            The path of the parent node.
     * @param childPath
     *            The path of the child node.
     *
     * @return <code>true</code> if the path is a child of the other path.
     */
    private boolean isChild(final String parentPath, final String childPath)
    {
        return StringUtils.isEqual(parentPath, this.extractParentPath(childPath));
    }

    /**
     * Compares two query objects and determines if they are different.
     *
     * @param q1
     *            The first query object.
     * @param q2
     *            The second query object.
     *
     * @return If the two query objects are different.
     */
    public boolean isDifferent(final IQuery q1, final IQuery q2)
    {
        if (q1 == null && q2 == null)
        {
            return false;
        }

        if (q2 == null || q1 == null)
        {
            return true;
        }

        // Queries are compared by their string form, so two queries that print the same are
        // treated as equal.
        return !q1.toString().equals(q2.toString());
    }

    /**
     * Checks if a query can be executed or not.
     *
     * @param query
     *            The query object to check for validty.
     *
     * @return <code>true</code> if the query can not be executed.
     */
    private boolean isEmpty(final IQuery query)
    {
        return query == null || query.isEmpty();
    }

    /**
     * Indicates if the terms within a text search are concatenated with a or or and operator.
     *
     * @return If the terms within a text search are concatenated with a or or and operator.
     */
    private boolean isSearchByOr()
    {
        if (this.getSearchQueryOperation() == Or.INSTANCE)
        {
            return true;
        }

        return false;
    }

    /**
     * Indicates if a node is a valid node of a query. This includes the check if the path of the
     * node is at the right location, either by comparing it to the query path or by checking its
     * tagging. Only the children scope is checked, every other scope accepts the node.
     *
     * @param path
     *            The query path.
     * @param node
     *            The node to check for acceptance.
     *
     * @return <code>true</code> if the node has to be accepted for the query.
     *
     * @throws Exception
     *             if the tagging data of a node could not be extracted.
     */
    private boolean isValidPath(final String path, final MongoNode node) throws Exception
    {
        // Remove the ending slash
        String _normWithoutSlash = MongoNode.normalize(path,
                NormalizePath.Norm.REMOVE_ENDING_SLASH);

        // Check validity only for children
        if (!this.getScope().equals(Scope.CHILDREN))
        {
            return true;
        }

        // Check if the node is a child of the query path
        if (this.isChild(_normWithoutSlash, node.getPath()))
        {
            return true;
        }

        // Check if the node is a tagging of the query path
        for (String _tag : this.getTagging(node))
        {
            if (this.isChild(_normWithoutSlash, _tag))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public Collection<MongoNode> query(final MongoSession session, final String path,
            final boolean maintainReadAccess, int limit, final Principal principal) throws Exception
    {
        this.querySession = session;
        this.queryPath = path;
        // A limit of zero or less means no limit.
        limit = (limit <= 0 ? Integer.MAX_VALUE : limit);

        return this.select(maintainReadAccess, limit, principal);
    }

    @Override
    public Collection<MongoNode> query(final MongoSession session, final String path,
            final boolean maintainReadAccess, final Principal principal) throws Exception
    {
        // A search query caps results at DEFAULT_SEARCH_MAX_RESULT_ENTRIES (250). A plain select
        // is unlimited.
        if (this.isEmpty(this.searchQuery))
        {
            return this.query(session, path, maintainReadAccess, Integer.MAX_VALUE, principal);
        }
        else
        {
            return this.query(session, path, maintainReadAccess,
                    MongoQueryManager.DEFAULT_SEARCH_MAX_RESULT_ENTRIES, principal);
        }
    }

    @Override
    public <T> void query(final MongoSession session, final String path, final String field,
            final Class<T> fieldClass, final Collection<T> result) throws Exception
    {
        this.querySession = session;
        this.queryPath = path;

        this.executeQuery(this.buildSelectQuery(false, false), field, fieldClass, result);
    }

    @Override
    public int querySize(final MongoSession session, final String path,
            final boolean maintainReadAccess, final Principal principal) throws Exception
    {
        // The size comes from materializing every matching node, including access checks, not from
        // a count query.
        return this.query(session, path, maintainReadAccess, Integer.MAX_VALUE, principal).size();
    }

    /**
     * Removes empty searches from a query string.
     *
     * @param query
     *            The query string.
     *
     * @return The extracted query.
     */
    private String removeEmptySearch(String query)
    {
        if (query != null)
        {
            query = query.replaceAll("\\(\\)", "");
            // After the "()" markers are removed, empty "|" segments are dropped because
            // StringTokenizer skips them. For example, "a|()|b" becomes "a|b".
            StringTokenizer tokenizer = new StringTokenizer(query, "|");

            StringBuilder newQuery = new StringBuilder();

            while (tokenizer.hasMoreTokens())
            {
                newQuery.append(tokenizer.nextToken());

                if (tokenizer.hasMoreTokens())
                {
                    newQuery.append("|");
                }
            }

            return newQuery.toString();
        }

        return query;
    }

    /**
     * Removes non-search terms from a query string.
     *
     * @param query
     *            The query string.
     *
     * @return The query string without non-search terms.
     */
    private String removeNonSearch(String query)
    {
        StringBuffer newQuery = new StringBuffer();

        if (query != null)
        {
            // Pattern regarding non-search values
            Pattern pattern = Pattern.compile("(--)([\\P{M}\\p{M}]*?)(\\||$)", Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(query);

            while (m.find())
            {
                m.appendReplacement(newQuery, "");
            }

            m.appendTail(newQuery);
        }

        return newQuery.toString();
    }

    public IQuery removeProperties(final IQuery query, final Set<String> properties)
    {
        Arg.notNull(properties, "properties");

        IQuery newQuery = null;

        if (query != null)
        {
            // Working on a deep clone leaves the caller's query unchanged.
            newQuery = ObjectCloner.deepClone(query);

            for (String property : properties)
            {
                this.removeProperty(newQuery, property);
            }
        }

        return newQuery;
    }

    /**
     * Removes a property from query term.
     *
     * @param operation
     *            The query operation to remove the property from.
     * @param property
     *            The property to remove from the query.
     */
    private void removeProperty(final IQueryOperation operation, final String property)
    {
        if (operation instanceof IQueryTerm)
        {
            Object value = ((IQueryTerm) operation).getValue();

            if (value instanceof IQueryOperation)
            {
                this.removeProperty((IQueryOperation) value, property);
            }
            else
            {
                if (value instanceof String)
                {
                    StringBuffer newValue = new StringBuffer();
                    Pattern _pattern = this.searchQueryFieldPattern();
                    Matcher _m = _pattern.matcher((String) value);

                    while (_m.find())
                    {
                        // With "*", every field part is rebuilt as "[p=v]" and all free text is
                        // dropped, so only the field terms remain.
                        if (property.equals("*"))
                        {
                            newValue.append("[" + this.getProperty(_m) + "=" + this.getValue(_m)
                                    + "]");
                        }
                        else if (this.getProperty(_m).equals(property))
                        {
                            // Only the matching field parts are cut out. The rest of the value is
                            // kept by the appendTail below.
                            _m.appendReplacement(newValue, "");
                        }
                    }

                    if (!property.equals("*"))
                    {
                        _m.appendTail(newValue);
                    }

                    ((IQueryTerm) operation).setValue(newValue.toString());
                }
            }
        }
        else if (operation instanceof IQuery)
        {
            Iterator<IQueryOperation> op = ((IQuery) operation).getQueryOperations();

            while (op.hasNext())
            {
                this.removeProperty(op.next(), property);
            }
        }
    }

    /**
     * Returns the pattern to identify the parts of a text search query which contain specific
     * property paths an value. The pattern is defined as <code>((\\[)(\\s*)(.+?)(\\s*=\\s*)(.*?)(\\s*)(\\]))</code>.
     * The brackets are:
     * <ol>
     * <li><code>((\\[)(\\s*)(.+?)(\\s*=\\s*)(.*?)(\\s*)(\\]))</code> - The whole entry</li>
     * <li>(<code>(\\[)</code>(\\s*)(.+?)(\\s*=\\s*)(.*?)(\\s*)(\\]))</code> - The opening square
     * bracket</li>
     * <li>((\\[)<code>(\\s*)</code>(.+?)(\\s*=\\s*)(.*?)(\\s*)(\\]))</code> - Whitespace between the
     * opening square bracket and the property path.</li>
     * <li>((\\[)(\\s*)<code>(.+?)(</code>\\s*=\\s*)(.*?)(\\s*)(\\]))</code> - The property path. The
     * path can contain all kind of characters.</li>
     * <li>((\\[)(\\s*)(.+?)<code>(\\s*=\\s*)</code>(.*?)(\\s*)(\\]))</code> - Whitespace between
     * the property path and the value. The white space consist of an optional amount of whitespace,
     * followed with an "=" sign, followed by any kind of optional whitespace.</li>
     * <li>((\\[)(\\s*)(.+?)(\\s*=\\s*)<code>(.*?)(</code>\\s*)(\\]))</code> - The value. The value
     * can contain any kind of character.</li>
     * <li>((\\[)(\\s*)(.+?)(\\s*=\\s*)(.*?)<code>(\\s*)</code>(\\]))</code> - Whitespace before the
     * closing square bracket.</li>
     * <li>((\\[)(\\s*)(.+?)(\\s*=\\s*)(.*?)(\\s*)<code>(\\]))</code> - The closing square
     * bracket.</li>
     * </ol>
     * The pattern is case insensitive and the fields 4 and 6 are used as name and value.
     *
     * @return The created pattern.
     */
    private Pattern searchQueryFieldPattern()
    {
        // The pattern is compiled on every call. .+? keeps the property from reaching past the
        // first "=", and .*? stops the value at the first "]".
        Pattern _pattern = Pattern.compile("((\\[)(\\s*)(.+?)(\\s*=\\s*)(.*?)(\\s*)(\\]))",
                Pattern.CASE_INSENSITIVE);
        return _pattern;
    }

    /**
     * Select query functionality.
     *
     * @param maintainReadAccess
     *            Indicates if read access information should be retrieved.
     * @param limit
     *            The maximum number of nodes to retrieve with the query.
     * @param principal
     *            The principal to check the access rights for.
     *
     * @return The contained nodes.
     *
     * @throws Exception
     *             if the nodes could not be retrieved.
     */
    private Collection<MongoNode> select(final boolean maintainReadAccess, final int limit,
            final Principal principal) throws Exception
    {
        return this.executeQuery(this.buildSelectQuery(false, false), maintainReadAccess, limit,
                principal);
    }

    public void setScope(final Scope scope)
    {
        this.scope = scope;
    }

    public void setSearchQuery(final IQuery query)
    {
        this.searchQuery = query;
    }

    /**
     * Sets the query operation for text search queries.
     *
     * @param operation
     *            The query operation to set.
     */
    public void setSearchQueryOperation(final IQueryOperation operation)
    {
        // The value is stored before validation, so an unsupported operation is kept even though
        // the call throws.
        this.searchOperation = operation;

        if (operation != null && operation != And.INSTANCE && operation != Or.INSTANCE)
        {
            throw new UnsupportedOperationException();
        }
    }

    public void setSelectQuery(final IQuery query)
    {
        this.selectQuery = query;
    }

    @Override
    public String toString()
    {
        TextMessageMap _log = new TextMessageMap();
        _log.add("scope", this.getScope());
        _log.add("searchQuery", this.searchQuery);
        _log.add("selectQuery", this.selectQuery);

        try
        {
            // This builds the query without a session, so no indexes are requested. Build errors
            // are logged instead of thrown.
            _log.add("constructedQuery", this.buildSelectQuery(false, false).toString());
        }
        catch (Exception _e)
        {
            logger.error("Failure when building query", _e);
        }

        return _log.toString();
    }
}
