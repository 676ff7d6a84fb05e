package dlab.content.service;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.id.IIdManager;
import dlab.api.content.service.IContentManager;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;

import java.security.Principal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple service for generating globally ordered id:s.
 * 
 */
public class OrderedIdService<S, N>
{

	/** Logger used by this class. */
	private static final Logger logger = LoggerFactory.getLogger(OrderedIdService.class);

	/** Node for collecting ordered id:s. */
	public static final String ORDERED_IDS_NODE = "ORDERED_IDS";

	/** Counter property. */
	public static final String ORDERED_ID_COUNTER_PROPERTY = "counter";

	/** The repository resolver. */
	private IRepositoryResolver<S, N> repositoryResolver;

	/**
	 * Instantiates a new OrderedIdService.
	 * 
	 * @param pRepositoryResolver
	 *            The service for resolving the repository.
	 */
	public OrderedIdService(IRepositoryResolver<S, N> pRepositoryResolver)
	{
		Arg.notNull(pRepositoryResolver, "repositoryResolver");

		repositoryResolver = pRepositoryResolver;
	}

	/**
	 * Creates an ordered id.
	 * 
	 * @param pWorkspace
	 *            The workspace name.
	 * @param pCategory
	 *            The category.
	 * @param pPrincipal
	 *            The user creating the id.
	 * 
	 * @return The ordered id as a string.
	 */
	public String createOrderedId(String pWorkspace, String pCategory, Principal pPrincipal)
	{
		Arg.notNull(pWorkspace, "workspace");
		Arg.notNull(pCategory, "category");
		Arg.notNull(pPrincipal, "principal");

		String _category = formatCategory(pCategory);

		// The category is formatted here and again inside createOrderedIdNumber; this holds only
		// while formatting a formatted value leaves it unchanged.
		Long _number = createOrderedIdNumber(pWorkspace, _category, pPrincipal);

		// When number creation fails, null is passed through and no id is built.
		return _number != null ? formatOrderedId(_category, _number) : null;
	}

	/**
	 * Gets the repository.
	 * 
	 * @return The repository resolved using the repository resolver.
	 */
	private IRepository<S, N> getRepository()
	{
		return repositoryResolver.resolveRepository();
	}

	/**
	 * Creates the ordered id number (incremented).
	 * 
	 * @param pWorkspace
	 *            The workspace name.
	 * @param pCategory
	 *            The category string.
	 * @param pPrincipal
	 *            The user.
	 * 
	 * @return The ordered id number or null.
	 */
	public Long createOrderedIdNumber(String pWorkspace, String pCategory, Principal pPrincipal)
	{
		Arg.notNull(pWorkspace, "workspace");
		Arg.notEmpty(pCategory, "category");
		Arg.notNull(pPrincipal, "principal");

		// The -1 start value makes any failure before the increment come out as null below.
		long _counter = -1l;

		N _categoryNode = null;

		S _session = null;

		String _category = formatCategory(pCategory);

		try
		{
			_session = getRepository().login(pWorkspace, pPrincipal);

			_categoryNode = obtainOrderedIdCategoryNode(_session, _category, pPrincipal);

			// The category node is stored before the counter is incremented, so a node that has
			// just been created exists when incrementId runs.
			getNodeManager().store(_categoryNode, pPrincipal);

			_counter = getIdManager().incrementId(_categoryNode, ORDERED_ID_COUNTER_PROPERTY, pPrincipal);
		}
		catch (Throwable t)
		{
			logger.error("Failure creating ordered id", t);
		}
		finally
		{
			// Logout runs even when login failed, so _session may still be null here.
			getRepository().logout(_session);
		}

		// Only positive counters count as valid ids; zero or negative becomes null.
		return _counter > 0l ? new Long(_counter) : null;
	}

	/**
	 * Format category as an upper-case url parameter.
	 * 
	 * @param pCategory
	 *            the category
	 * 
	 * @return the string
	 */
	private String formatCategory(String pCategory)
	{
		// Upper-casing comes first, so "invoice" and "Invoice" share one counter node.
		return StringUtils.transformToUrlParam(pCategory.toUpperCase());
	}

	/**
	 * Formats the ordered id.
	 * 
	 * @param pCategory
	 *            The category.
	 * @param pCounter
	 *            The counter.
	 * 
	 * @return The ordered id as a string, CATEGORY-counter.
	 */
	private String formatOrderedId(String pCategory, Long pCounter)
	{
		if (pCounter != null && pCategory != null)
		{
			StringBuilder _orderedId = new StringBuilder();

			// The "0" pattern prints the whole number with no grouping or padding, e.g. category
			// INVOICE with counter 42 gives "INVOICE-42".
			NumberFormat _formatter = new DecimalFormat("0");

			_orderedId.append(pCategory);
			_orderedId.append("-");
			_orderedId.append(_formatter.format(pCounter.longValue()));

			return _orderedId.toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Gets the content servcice.
	 * 
	 * @return the content servcice
	 */
	private IContentManager<S, N> getContentServcice()
	{
		return getRepository().getContentManager();
	}

	/**
	 * Gets the id manager.
	 * 
	 * @return the id manager
	 */
	private IIdManager<N> getIdManager()
	{
		return getNodeManager().getIdManager();
	}

	/**
	 * Gets the node manager.
	 * 
	 * @return the node manager
	 */
	private INodeManager<S, N> getNodeManager()
	{
		return getRepository().getNodeManager();
	}

	/**
	 * Obtain ordered id category node.
	 * 
	 * @param pSession
	 *            The session.
	 * @param pCategory
	 *            The category.
	 * @param pPrincipal
	 *            The user.
	 * 
	 * @return The node for the provided category.
	 */
	private N obtainOrderedIdCategoryNode(S pSession, String pCategory, Principal pPrincipal)
	{
		N _categoryNode = null;

		try
		{
			// The node path is /ORDERED_IDS/<category>, one counter node per category.
			_categoryNode = getContentServcice().obtainUtilityNode(pSession, null,
					new StringBuilder("/").append(ORDERED_IDS_NODE).append("/").append(pCategory).toString(),
					pPrincipal);
		}
		catch (Throwable t)
		{
			logger.error(new StringBuilder("Failure creating ordered id node /").append(ORDERED_IDS_NODE).append("/")
					.append(pCategory).toString(), t);
		}

		return _categoryNode;
	}

}
