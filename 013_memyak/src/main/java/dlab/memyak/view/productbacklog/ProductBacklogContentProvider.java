package dlab.memyak.view.productbacklog;

import dlab.api.content.query.IQuery;
import dlab.api.content.query.Scope;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.util.SortOrder;
import dlab.content.query.Query;
import dlab.content.query.QueryTerm;
import dlab.memyak.burndown.BurndownContent;
import dlab.memyak.view.ContentProvider;
import dlab.util.collection.ReduceOperation;
import dlab.util.comparing.Ordering;
import dlab.util.number.Numbers;

import java.util.List;

/**
 * A proper content provider for the burndown report and planning.
 */
public class ProductBacklogContentProvider extends ContentProvider<BurndownContent> {
	
	/**
	 * Because this class should be serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Limits the results of subtotal story points and its count of lines. If it
	 * is set we return these results.
	 */
	private Float subTotalStoryPointLimit; 
	
	/**
	 * To create a proper content provider for the burndown content.
	 */
	public ProductBacklogContentProvider() {
		
		// Children are selected, ranked by backlog rank in ascending order. The query takes items
		// with burndown or backlog enabled.
		super(BurndownContent.class);
		
		// We define our content provider with the proper ordering and relation.
		//
		setOrdering(new Ordering("backlogRank", SortOrder.ASCENDING));
		setSelectQueryScope(Scope.CHILDREN);
		
		// We want to have all content and not limit it.
		//
		IQuery query = new Query("burndownEnabled", Boolean.TRUE);
		query.or(new QueryTerm("backlogEnabled", Boolean.TRUE));
		setSelectQuery(query);
		// A limit of -1 is passed for both search and select, so the full set of items is
		// returned.
		setSearchQueryLimit(-1);
		setSelectQueryLimit(-1);
	}
	
	/**
	 * Because in most cases we have the remaining hours property not set we
	 * need to calculate it, if the hours and the spent hours are set.
	 * 
	 * @param lazy The lazy content to calculate from
	 * @param hoursRemaining The remaining hours with or without an value.
	 * @return The remaining hours estimated or real from previous calculations
	 */
	public Float getHoursRemaining(ILazyContentMapper<BurndownContent> lazy, Float hoursRemaining) {
		
		// If it is set we return it.
		if (hoursRemaining != null) {
		
			// A stored remaining value wins over any value derived from hours.
			return hoursRemaining;
		}
		else
		if (lazy != null) {

			// Because we have a valid estimation and also the already 
			// spent hours we can calculate the estimated remaining.
			Float estimated = lazy.getFloat("hours"); 
			Float actual = lazy.getFloat("hoursSpent");

			// For example, hours 8 and spent 3 give 5. If spent is more than the estimate, the
			// method falls through and returns null instead of a negative number.
			if (estimated != null && actual != null) {
				
				// This does not allow negative numbers.
				if (estimated - actual >= 0) {
					
					return estimated - actual;
				}

			} else if (estimated != null) {
				
				// In this case we do not have already spent hours 
				// by default.
				return estimated; 		
			}
		}
		
		return null;
	}
	
	public Float getHoursTotal(ILazyContentMapper<BurndownContent> lazy) {
		
		if (lazy != null) {
			
			Float estimated = lazy.getFloat("hours");
			// The actual total is spent plus remaining; for example, spent 3 and remaining 4 give
			// 7.
			Float actual = BurndownContent.add(lazy.getFloat("hoursSpent"),
					lazy.getFloat("hoursRemaining"));

			// With no remaining value, for example estimate 8 and spent 3, the total is the larger
			// value, 8. With a remaining value, the actual total is used even if it is below the
			// estimate.
			Float max = BurndownContent.max(estimated, actual);
			
			// Without remaining hours the larger of estimation and actual counts.
			if (lazy.getFloat("hoursRemaining") == null) {
				
				return max;
				
			} else {
				
				return actual;
				
			}
		}		
		
		return null;
	}
	
	@Override
	public List<ILazyContentMapper<BurndownContent>> getLazyList() {

		List<ILazyContentMapper<BurndownContent>> lazyList = super.getLazyList();
		
		// If this is set we change the list for report purposes.
		if (subTotalStoryPointLimit != null) {
			
			// i counts the items kept; the first item that pushes the running sum over the limit
			// is excluded.
			int i = 0;
			
			Float subTotalPoints = (float) 0;
			
			for (ILazyContentMapper<BurndownContent> lazy : lazyList) {
				
				Float points = lazy.getFloat("storyPoints");
				// Items with no points add nothing, so they stay in the list until a later item
				// crosses the limit.
				subTotalPoints = Numbers.sum(subTotalPoints, points);
				
				// For example, a limit of 10 with points 4, 5 and 3 gives sums 4, 9 and 12, so
				// only the first two items are kept.
				if (subTotalPoints > subTotalStoryPointLimit) {
					
					// We found the last visible point. The view part can use the
					// inner cursor so we limit it to our found position.
					lazyList = lazyList.subList(0, i);				
					
					break;
				}
				
				i++;
			}			
		}
		
		return lazyList;
	}
		
	@Override
	public void resetSearch() {
		
		// We disable the product backlog limit that can be used for reports.
		subTotalStoryPointLimit = null;
		
		// The limit is cleared before the base reset, so the next list is cut only by the query.
		super.resetSearch();
	}
	
	/**
	 * To set the product backlog limit. All story points that are lower will be included
	 * into the resulting list, all others will be cut out. This only reduces the list
	 * to the current cursor and does not effect the inner cursor.
	 * 
	 * @param limit The limit of the story points
	 */
	public void setSubTotalStoryPointLimit(Float limit) {
		
		// manualDetach runs after the limit is set, so the next getLazyList cuts the list with the
		// new limit.
		this.subTotalStoryPointLimit = limit;
		
		// Nessecary because here we change the inner part of the list relevant
		// behaviour.
		//
		manualDetach();
	}

	/**
	 * This operation sums the hours of the inner filtered list.
	 * 
	 * @return The reduced result
	 */
	public Float sumHours() {
		
		// Creates a serializable access to reduce method.
		ReduceOperation<Float, ILazyContentMapper<BurndownContent>> op = new ReduceOperation<Float, ILazyContentMapper<BurndownContent>>() {
			
			/**
			 * To make it serializable.
			 */
			private static final long serialVersionUID = 1L;
			
			@Override
			public void operation(ILazyContentMapper<BurndownContent> lazy) {
				
				setReduce(Numbers.sum(getReduce(), lazy.getFloat("hours")));
			}
		}; 

		// Finally reduce the inner part of our source collection.
		return op.reduce(getLazyList());
	}
	
	/**
	 * This operation sums the remaining hours of the inner filtered list.
	 * 
	 * @return The reduced result
	 */
	public Float sumHoursRemaining() {
		
		// Creates a serializable access to reduce method.
		ReduceOperation<Float, ILazyContentMapper<BurndownContent>> op = new ReduceOperation<Float, ILazyContentMapper<BurndownContent>>() {
			
			/**
			 * To make it serializable.
			 */
			private static final long serialVersionUID = 1L;
			
			@Override
			public void operation(ILazyContentMapper<BurndownContent> lazy) {
				
				// Each item's remaining hours are derived when not stored, with the same rules as
				// getHoursRemaining.
				setReduce(Numbers.sum(getReduce(), getHoursRemaining(
						lazy,
						lazy.getFloat("hoursRemaining"))));
			}
		}; 

		// Finally reduce the inner part of our source collection.
		return op.reduce(getLazyList());
	}
	
	/**
	 * This operation sums the spent hours of the inner filtered list.
	 * 
	 * @return The reduced result
	 */
	public Float sumHoursSpent() {
		
		// Creates a serializable access to reduce method.
		ReduceOperation<Float, ILazyContentMapper<BurndownContent>> op = new ReduceOperation<Float, ILazyContentMapper<BurndownContent>>() {
			
			/**
			 * To make it serializable.
			 */
			private static final long serialVersionUID = 1L;
			
			@Override
			public void operation(ILazyContentMapper<BurndownContent> lazy) {
				
				setReduce(Numbers.sum(getReduce(), lazy.getFloat("hoursSpent")));
			}
		}; 

		// Finally reduce the inner part of our source collection.
		return op.reduce(getLazyList());
	}

	/**
	 * This operation sums the total hours of the inner filtered list.
	 * 
	 * @return The reduced result
	 */
	public Float sumHoursTotal() {
		
		// Creates a serializable access to reduce method.
		ReduceOperation<Float, ILazyContentMapper<BurndownContent>> op = new ReduceOperation<Float, ILazyContentMapper<BurndownContent>>() {
			
			/**
			 * To make it serializable.
			 */
			private static final long serialVersionUID = 1L;
			
			@Override
			public void operation(ILazyContentMapper<BurndownContent> lazy) {
				
				setReduce(Numbers.sum(getReduce(), getHoursTotal(lazy)));
			}
		}; 

		// Finally reduce the inner part of our source collection.
		return op.reduce(getLazyList());
	}
	
	
	/**
	 * This operation sums the story points of the inner filtered list.
	 * 
	 * @return The reduced result
	 */
	public Float sumStoryPoints() {
		
		// Creates a serializable access to reduce method.
		ReduceOperation<Float, ILazyContentMapper<BurndownContent>> op = new ReduceOperation<Float, ILazyContentMapper<BurndownContent>>() {
			
			/**
			 * To make it serializable.
			 */
			private static final long serialVersionUID = 1L;
			
			@Override
			public void operation(ILazyContentMapper<BurndownContent> lazy) {
				
				setReduce(Numbers.sum(getReduce(), lazy.getFloat("storyPoints")));
			}
		}; 

		// Finally reduce the inner part of our source collection.
		return op.reduce(getLazyList());
	}
}
