package dlab.util.collection;

import dlab.util.arg.Arg;

import java.io.Serializable;
import java.util.Collection;

/**
 * 
 * Abstract class to help to abstract the reduce of a collection by applying the operation()
 * method for each item in the collection.
 * <p>
 * 
 * See the example in {@link ReduceOperation#reduce(Collection)}.
 * 
 * 
 * @param <R> result type of the reduce operation
 * @param <D> collection data type
 */
public abstract class ReduceOperation<R, D> implements Serializable {

	private final static long serialVersionUID = 1L;

	/**
	 * Initial value of the reduce result
	 */
	R initialReduce;
	/**
	 * Working value for the current reduce run, reset from initialReduce at each start.
	 */
	R reduce;


	/**
	 * Constructor
	 */
	public ReduceOperation() { }

	
	/**
	 * Constructor
	 * 
	 * @param initialReduce initial reduce
	 */
	public ReduceOperation(R initialReduce) {
		this.initialReduce = initialReduce;
	}
	
	
	/**
 	 * This methode applies for all items in the given collection the {@linkplain ReduceOperation#operation(Object)}
 	 * method so that you can summarize the content of a collection.
 	 * <p>
 	 * <code>
<pre>
// example: incrementation of an AtomicInteger
AtomicInteger aint = new AtomicInteger(0);
ReduceOperation reduceOperation = new ReduceOperation&lt;AtomicInteger, Integer&gt;(aint) {
	public void operation(Integer i) {
		getReduce().addAndGet(i);
	}
};

List&lt;Integer&gt; col = Arrays.asList(1, 2, 3, 4, 5);
reducedAtomicInteger = reduceOperation.reduce(col);
</pre>
	 *
	 * @param collection <code> List&lt;Integer&gt; col = Arrays.asList(1, 2, 3, 4, 5);</code>             
	 * @return result
	 */
	public R reduce(Collection<D> collection) {
		Arg.notNull(collection, "collection");
		
		// Starting from initialReduce resets the state, but a mutable initial object, such as the
		// AtomicInteger in the example, carries over between runs since the same instance is
		// reused. The instance keeps per-run state, so concurrent reduce calls on it interfere.
		setReduce(initialReduce);
		for (D d : collection) {
			operation(d);
		}
		return getReduce();
	}


	/**
	 * @return reduce result
	 */
	protected R getReduce() {
		return reduce;
	}


	/**
	 * @param result reduce result
	 */
	protected void setReduce(R result) {
		this.reduce = result;
	}


	/**
	 * @param item collection item.
	 * @see ReduceOperation#reduce(Collection)
	 */
	abstract public void operation(D item);

}
