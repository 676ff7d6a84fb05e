package dlab.content.mongo;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.content.node.mongo.MongoNode;
import dlab.content.node.mongo.MongoSession;
import dlab.web.application.DatenlaborApplication;

public class MongoRepositoryResolver			implements IRepositoryResolver<MongoSession, MongoNode> {

	private static final long serialVersionUID = 1L;

	// Provides a small runtime optimization:
	private static DatenlaborApplication app;

	/**
	 * Resolves the {@link MongoRepository} from the {@link DatenlaborApplication}.
	 *
	 * @return the active repository, or null if no application is available.
	 */
	@Override
	public IRepository<MongoSession, MongoNode> resolveRepository() {

		// The lookup is repeated on each call until an application becomes available.
		if (app == null) {
			app = DatenlaborApplication.get();
		}

		if (app != null) {
			return (IRepository<MongoSession, MongoNode>) app.getRepository();
		}

		return null;
	}
}
