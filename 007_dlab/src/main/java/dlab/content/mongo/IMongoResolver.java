package dlab.content.mongo;

import java.io.Serializable;

/**
 * Resolves the actual {@link MongoRepository} at runtime.
 *
 */
public interface IMongoResolver extends Serializable {

	/** Resolves or provides the actual repository. */
	public MongoRepository resolveRepository() throws Exception;
}
