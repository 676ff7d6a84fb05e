package dlab.api.content;

import java.io.Serializable;

/**
 * Serializable resolver for an {@link IRepository}.
 * 
 */
public interface IRepositoryResolver<S, N> extends Serializable {

	/**
	 * Returns the content repository which is behind this resolver.
	 * 
	 * @return the content repository
	 */
	IRepository<S, N> resolveRepository();
	
}
