package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.binary.BinaryLoadingType;
import dlab.api.content.node.binary.IBinaryCreator;
import dlab.api.content.node.binary.IBinaryManager;
import dlab.api.content.node.binary.IOnDemandLoadingBinary;
import dlab.api.content.node.versioning.IVersionManager;
import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.content.binary.BinaryCreator;
import dlab.content.mongo.MongoRepository;
import dlab.util.arg.Arg;
import dlab.util.cache.TinyCache;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;

import java.security.Principal;
import java.util.Iterator;
import java.util.List;

import org.bson.types.ObjectId;

/**
 * Represents the mongo implementation for handling binary management with GridFS
 * 
 */

public class MongoBinaryManager implements IBinaryManager<MongoNode> {

	/**
	 * Field names of GridFS file and chunk documents, used in queries and indexes.
	 */
	private static final String GRIDFS_FILENAME = "filename";

	private static final String GRIDFS_UPLOADDATE = "uploadDate";

	private static final String GRIDFS_FILES_ID = "files_id";

	private static final String GRIDFS_N = "n";

	private static final String PROPERTY = "property";

	private static final String DEFAULT_BUCKET_NAME = "Files";

	public static final String DEFAULT_FILES_COLLECTION_NAME = "Files.files";

	public static final String DEFAULT_CHUNKS_COLLECTION_NAME = "Files.chunks";

	/**
	 * Node flag set whenever the attached binaries change.
	 */
	public static final String BINARY_MODIFICATION = "_b";

	/**
	 * Cached flag telling whether the node has any GridFS file; when it is absent, hasBinary
	 * queries GridFS.
	 */
	public static final String BINARY_ATTACHED = "_hasBinary";

	private String bucketName;

	private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;

	private IBinaryCreator binaryCreator;

	private transient MongoNodeManager nodeManager;

	/**
	 * Key is "<database name>.<bucket>", e.g. "content.Files", so each database and bucket pair
	 * builds its GridFS and indexes only once per manager.
	 */
	private TinyCache<String, GridFS> gridCache = new TinyCache<String, GridFS>(0);

	/**
	 * Sets the repositoryResolver for the binary manger
	 * @param repositoryResolver The repositoryResolver
	 */
	public MongoBinaryManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver) {
		this(repositoryResolver, DEFAULT_BUCKET_NAME);
	}

	/**
	 * Sets the repositoryResolver for the binary manger
	 * @param repositoryResolver The repositoryResolver
	 * @param bucketName The name of the bucket to use
	 */
	public MongoBinaryManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver, String bucketName) {
		Arg.notNull(repositoryResolver, "repositoryResolver");
		Arg.notEmpty(bucketName, "bucketName");
		this.repositoryResolver = repositoryResolver;
		this.bucketName = bucketName;
	}

	/**
	 * Checks if an array of binaries contains any on demand loading interfaces of {@link IBinary}s.
	 * 
	 * @param binaries The array of binaries.
	 * @return Is any on demand loading binary contained in the array?
	 */
	private boolean containsOnDemandLoadingBinary(IBinary[] binaries) {
		if (binaries == null) {
			return false;
		}

		for (IBinary _binary : binaries) {
			if (_binary != null && _binary instanceof IOnDemandLoadingBinary) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the binary instance.
	 *
	 * @param <T> The type of the searched IBinary implementation
	 * @param binaryType The type of the {@code IBinary}s. Must not be {@code null}.
	 * @param loadingType The type of loading type. Can be {@code null}.
	 * @return The binary instance.
	 * @throws Exception the exception
	 */
	private <T extends IBinary> T createBinaryInstance(Class<T> binaryType, BinaryLoadingType loadingType) throws Exception {
		return getBinaryCreator().createBinary(binaryType, loadingType);
	}

	/**
	 * Creates the grid key which is a combination of the database name and the bucket name.
	 *
	 * @param db The database.
	 * @param bucket the bucket.
	 * @return The grid key.
	 */
	private String createGridKey(DB db, String bucket) {
		// Example: database "ws1" and bucket "Files" give "ws1.Files".
		return db.getName() + "." + bucket;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBinary> T[] getBinaries(MongoNode node) throws Exception {
		Arg.notNull(node, "node");

		return (T[]) internalGetBinaries(node, null, null);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBinary> T[] getBinaries(MongoNode node, String name, Class<T> binaryType) throws Exception {
		Arg.notNull(node, "node");
		Arg.notNull(name, "name");
		Arg.notNull(binaryType, "type");

		return internalGetBinaries(node, name, binaryType);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public <T extends IBinary> T getBinary(MongoNode node, String name, Class<T> binaryType) throws Exception {
		Arg.notNull(node, "node");
		Arg.notNull(name, "name");
		Arg.notNull(binaryType, "type");

		T[] _values = getBinaries(node, name, binaryType);

		// Only the first matching file is returned; the order is whatever GridFS find yields.
		if (_values != null && _values.length > 0) {
			return _values[0];
		} else {
			return null;
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBinary> T getBinary(MongoNode node, String name, String resourceName, Class<T> binaryType) throws Exception {
		Arg.notNull(node, "node");

		// At least one filter is required, otherwise every file of the node would match.
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(resourceName)) {
			throw new IllegalArgumentException("The property name or the resource name must be given");
		}

		Arg.notNull(binaryType, "type");

		GridFS _fs = getGridFS(node);
		List<GridFSDBFile> _fileList = getFiles(_fs, node, name, resourceName);

		if (_fileList != null && _fileList.size() > 0) {
			// When only a resource name is given and an image is requested, a file stored under
			// the "images" property wins; otherwise the first match is used.
			if (StringUtils.isEmpty(name) && IImage.class.isAssignableFrom(binaryType)) {
				for (GridFSDBFile _f : _fileList) {
					Object _p = _f.get(PROPERTY);

					if (_p != null && _p instanceof String) {
						if (StringUtils.isEqual("images", (String) _p)) {
							return loadBinaryResource(node, _f, binaryType, BinaryLoadingType.DIRECT_LOADING);
						}
					}
				}
			}

			return loadBinaryResource(node, _fileList.get(0), binaryType, BinaryLoadingType.DIRECT_LOADING);
		} else {
			return null;
		}
	}

	/** {@inheritDoc} */
	public <T extends IBinary> T getBinaryById(MongoNode node, String id, Class<T> binaryType) throws Exception {
		Arg.notNull(node, "node");
		Arg.notNull(id, "id");
		Arg.notNull(binaryType, "type");

		GridFS _fs = getGridFS(node);
		GridFSDBFile _file = getFile(_fs, id);

		if (_file != null) {
			return loadBinaryResource(node, _file, binaryType, BinaryLoadingType.DIRECT_LOADING);
		} else {
			return null;
		}
	}

	/**
	 * Gets the binary creator.
	 *
	 * @return The binary creator.
	 */
	public IBinaryCreator getBinaryCreator() {
		if (binaryCreator == null) {
			binaryCreator = new BinaryCreator(repositoryResolver);
		}

		return binaryCreator;
	}

	/**
	 * Gets the name of the bucket
	 * @return The bucket name
	 */
	private String getBucketName() {
		return this.bucketName;
	}

	private String getBucketName(MongoNode node) throws Exception {
		String _bucketName = null;

		// Nodes in a version tree store their files in the separate "FileVersioning" bucket and
		// not the configured one.
		if (isVersion(node)) {
			_bucketName = "FileVersioning";
		} else {
			_bucketName = getBucketName();
		}

		return _bucketName;
	}

	/**
	 * Gets the specified file from MongoDB
	 * @param fs The filesystem
	 * @param fileId The file id
	 * @return The file or null
	 */
	private GridFSDBFile getFile(GridFS fs, String fileId) {
		BasicDBObject _query = new BasicDBObject();
		// A fileId that is not a valid ObjectId hex string makes the ObjectId constructor throw.
		_query.put("_id", new ObjectId(fileId));
		return fs.findOne(_query);
	}

	/**
	 * Gets the files.
	 *
	 * @param fs The file system.
	 * @param name The name of the attached file to match.
	 * @param resourceName The name of the specified resource. Must be not null.
	 * @return The files.
	 * @throws Exception the exception
	 */
	private List<GridFSDBFile> getFiles(GridFS fs, MongoNode node, String name, String resourceName) throws Exception {
		// Files are linked to the node by "_parentId"; empty name or resourceName filters are left
		// out rather than matching an empty value.
		BasicDBObject _query = new BasicDBObject();
		_query.put("_parentId", node.getIdentifier());

		if (StringUtils.isNotEmpty(name)) {
			_query.put(PROPERTY, name);
		}

		if (StringUtils.isNotEmpty(resourceName)) {
			_query.put(GRIDFS_FILENAME, resourceName);
		}

		return fs.find(_query);
	}

	/**
	 * Gets all file
	 * @param node The node
	 * @return The files
	 * @throws Exception the exception
	 */
	public List<GridFSDBFile> getFiles(MongoNode node) throws Exception {
		Arg.notNull(node, "node");

		GridFS _fs = getGridFS(node);
		return getFiles(_fs, node, null, null);
	}

	/**
	 * Gets the GridFS instance for the database of the node. Uses a bucket as prefix for the collections.
	 *
	 * @param node The node.
	 * @return The file system.
	 * @throws Exception Thrown if a error occurs.
	 */
	private GridFS getGridFS(MongoNode node) throws Exception {
		// try to get the file system from the cache
		String _bucketName = getBucketName(node);
		String _gridKey = createGridKey(node.getDB(), _bucketName);
		GridFS _fs = gridCache.get(_gridKey);

		if (_fs == null) {
			// The GridFS instance and its indexes are created only on a cache miss. The check and
			// the put are not atomic, so concurrent first calls may both create them.
			_fs = new GridFS(node.getDB(), _bucketName);
			DBCollection _fileCollection = _fs.getDB().getCollection(_bucketName + ".files");
			DBCollection _chunkCollection = _fs.getDB().getCollection(_bucketName + ".chunks");
			MongoRepository _repository = getRepository();

			// The compound index covers the _parentId, property and filename lookups done by
			// getFiles.
			_repository.ensureIndex(_fileCollection, BasicDBObjectBuilder.start().add("_parentId", 1).add(PROPERTY, 1).add(GRIDFS_FILENAME, 1)
					.add(GRIDFS_UPLOADDATE, 1).get(), true);

			// A unique index on (files_id, n) rejects duplicate chunk numbers for a single file.
			_repository.ensureIndex(_chunkCollection, BasicDBObjectBuilder.start().add(GRIDFS_FILES_ID, 1).add(GRIDFS_N, 1).get(), new BasicDBObject("unique", true), true);
			gridCache.put(_gridKey, _fs);
		}
		return _fs;
	}

	/**
	 * Gets the node manager.
	 * @return The node manager.
	 */
	private MongoNodeManager getNodeManager() {
		if (nodeManager == null) {
			nodeManager = (MongoNodeManager) repositoryResolver.resolveRepository().getNodeManager();
		}
		return nodeManager;
	}

	/**
	 * Resolves the repository via it's resolver
	 * @return The repository
	 */
	private MongoRepository getRepository() {
		return (MongoRepository) repositoryResolver.resolveRepository();
	}

	/**
	 * Gets the version manager.
	 * @return The version manager.
	 */
	private IVersionManager<MongoNode> getVersionManager() {
		return getNodeManager().getVersionManager();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasBinary(MongoNode node) throws Exception {
		Arg.notNull(node, "node");

		// The stored flag is trusted when present; GridFS is queried only when it is missing.
		if (node.get(BINARY_ATTACHED) == null) {
			return detectBinary(node);
		} else {
			return node.getBoolean(BINARY_ATTACHED);
		}
	}

	/**
	 * Checks if a binary is attached or not.
	 * 
	 * @param node The node
	 * @return True if a binary is attached, false otherwise.
	 * @throws Exception Thrown if a error occurs.
	 */
	private boolean detectBinary(MongoNode node) throws Exception {
		GridFS _fs = getGridFS(node);
		BasicDBObject _query = new BasicDBObject();
		_query.put("_parentId", node.getIdentifier());

		if (_fs.findOne(_query) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Indicates that the binary of a node has been modified.
	 * <p>
	 * The method stores whether a binary is attached and sets the modification flag on the node.
	 * </p>
	 *
	 * @param node The node which's binary has been modified.
	 * @throws Exception Thrown if a error occurs.
	 */
	private void indicateBinaryModification(MongoNode node) throws Exception {
		// The flag is recomputed from GridFS after the change, so it reflects the files actually
		// remaining. It is stored atomically in the repository, while BINARY_MODIFICATION is set
		// only on the in-memory node.
		getNodeManager().atomicStore(node, BINARY_ATTACHED, detectBinary(node), getCurrentUser());

		// mark the binaries of the node as modified
		node.put(BINARY_MODIFICATION, true);
	}

	/**
	 * Gets the binaries.
	 *
	 * @param <T> The type of the searched IBinary implementation
	 * @param node The node.
	 * @param name The name.
	 * @param binaryType The data type. Must not be {@code null}.
	 * @return A array of binaries
	 * @throws Exception the exception
	 */
	@SuppressWarnings("unchecked")
	private <T extends IBinary> T[] internalGetBinaries(MongoNode node, String name, Class<T> binaryType) throws Exception {
		IBinary[] _values = null;

		if (binaryType == null) {
			// Without a type, plain IBinary instances are created; the array's component type is
			// binaryType, so the unchecked cast to T[] holds.
			binaryType = (Class<T>) IBinary.class;
		}

		GridFS _fs = getGridFS(node);
		List<GridFSDBFile> _fileList = getFiles(_fs, node, name, null);

		if (_fileList != null) {
			// Creates an array of binaryType with one slot per file; an empty result gives an
			// empty array.
			_values = (IBinary[]) Reflector.createInstance(binaryType, _fileList.size());
			int _i = 0;

			for (Iterator<GridFSDBFile> _files = _fileList.iterator(); _files.hasNext();) {
				GridFSDBFile _file = _files.next();
				// List results use on-demand loading, so no file data is streamed here.
				_values[_i] = loadBinaryResource(node, _file, binaryType, BinaryLoadingType.ON_DEMAND_LOADING);
				_i++;
			}
			return (T[]) _values;
		}

		return (T[]) _values;
	}

	/**
	 * Indicates whether the given node is part of a version content tree.
	 *
	 * @param node The node to check. Must not be <code>null</code>.
	 * @return <code>True</code> if the given node is part of a version content tree; otherwise <code>false</code>.
	 * @throws Exception Thrown if the version manager can't be found.
	 */
	private boolean isVersion(MongoNode node) throws Exception {
		return getVersionManager().isVersion(node);
	}

	/**
	 * Loads the binary resource.
	 *
	 * @param <T> The type of the searched IBinary implementation
	 * @param parent The parent node
	 * @param file The file.
	 * @param binaryType The binary type. Must not be {@code null}.
	 * @param loadingType The type of loading type. Can be {@code null}.
	 * @return The binary.
	 * @throws Exception the exception
	 */
	private <T extends IBinary> T loadBinaryResource(MongoNode parent, GridFSDBFile file, Class<T> binaryType, BinaryLoadingType loadingType) throws Exception {
		T _binary = null;
		_binary = createBinaryInstance(binaryType, loadingType);

		// On-demand binaries keep only the node id, database name and size for a later load; all
		// others get the GridFS input stream now.
		if (_binary instanceof IOnDemandLoadingBinary && loadingType != null && loadingType.equals(BinaryLoadingType.ON_DEMAND_LOADING)) {
			((IOnDemandLoadingBinary) _binary).setContentId(parent.getIdentifier());
			((IOnDemandLoadingBinary) _binary).setWorkspaceName(parent.getDB().getName());
			((IOnDemandLoadingBinary) _binary).setSize(new Long(file.getLength()).intValue());
		} else {
			_binary.setStream(file.getInputStream());
		}

		_binary.setMimeType(file.getContentType());
		_binary.setName(file.getFilename());
		_binary.setIdentifier(file.getId().toString());
		_binary.setUploadDate(file.getUploadDate());

		return _binary;
	}

	/**
	 * Specifies the removal of binaries from the repository.
	 *
	 * @param fs The file system.
	 * @param node The node.
	 * @param name The name of the attached file to match.
	 * @param resourceName The name of the specified resource. Must be not null.
	 * @throws Exception the exception
	 */
	private void removeBinaries(GridFS fs, MongoNode node, String name, String resourceName) throws Exception {
		List<GridFSDBFile> _fileList = getFiles(fs, node, name, resourceName);

		// The modification flag is touched only if something was actually removed.
		if (_fileList != null && _fileList.isEmpty() == false) {
			for (GridFSDBFile _file : _fileList) {
				fs.remove((ObjectId) _file.getId());
			}

			indicateBinaryModification(node);
		}
	}

	/**
	 * Removes all files attached to the node.
	 *
	 * @param node The node.
	 * @throws Exception Thrown if a error occurs or the current user may not edit the node.
	 */
	public void removeFiles(MongoNode node) throws Exception {
		IAccessManager _accessManager = getAccessManager();

		if (_accessManager.isAllowedTo(IAccessManager.Operation.EDIT, node, getCurrentUser())) {
			List<GridFSDBFile> _files = getFiles(node);
			GridFS _fs = getGridFS(node);

			if (_files.isEmpty() == false) {
				for (GridFSDBFile _file : _files) {
					_fs.remove((ObjectId) _file.getId());
				}

				indicateBinaryModification(node);
			}
		} else {
			throw new IllegalAccessException();
		}
	}

	/**
	 * Removes the binaries that are not valid anymore, which means binaries that no longer have any reference to the on-demand loading interface but instead are persisted in
	 * the repository.
	 *
	 * @param fs The {@code GridFS} instance.
	 * @param node The {@code MongoNode} that is currently being saved.
	 * @param name The name to attach the binaries to.
	 * @param binaries The array of binaries.
	 * @throws Exception Thrown if a error occurs.
	 */
	private void removeInvalidBinaries(GridFS fs, MongoNode node, String name, IBinary[] binaries) throws Exception {
		// A stored file is kept only if the incoming array refers to it: either through an
		// on-demand binary with that id that has data, or through a direct binary with that id
		// that is paired with an on-demand binary of the same id. Every other file under this
		// property is removed.
		List<GridFSDBFile> _files = getFiles(fs, node, name, null);
		boolean _indicateModification = false;

		if (_files != null) {
			for (GridFSDBFile _file : _files) {
				boolean _hasValidEquivalent = false;

				for (IBinary _binary : binaries) {
					if (_binary != null) {
						if (_binary.getIdentifier() != null && _binary.getIdentifier().equals(_file.getId().toString())) {
							if (_binary instanceof IOnDemandLoadingBinary) {
								if (_binary.hasData()) {
									_hasValidEquivalent = true;
								}
							} else {
								for (IBinary _odBinary : binaries) {
									if (_odBinary != _binary && _odBinary instanceof IOnDemandLoadingBinary) {
										if (_odBinary.getIdentifier() != null && _odBinary.getIdentifier().equals(_binary.getIdentifier())) {
											_hasValidEquivalent = true;
											break;
										}
									}
								}
							}
							// Only the first incoming binary whose id matches the file decides its
							// fate.
							break;
						}
					}
				}

				if (_hasValidEquivalent == false) {
					fs.remove((ObjectId) _file.getId());
					_indicateModification = true;
				}
			}
		}

		if (_indicateModification) {
			indicateBinaryModification(node);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setBinaries(MongoNode node, String name, IBinary[] binaries) throws Exception {
		IAccessManager _accessManager = getAccessManager();

		if (_accessManager.isAllowedTo(IAccessManager.Operation.EDIT, node, getCurrentUser())) {
			// A single on-demand binary in the array switches to merge mode; otherwise the
			// property's files are replaced completely.
			if (containsOnDemandLoadingBinary(binaries)) {
				setOnDemandLoadingBinaryArray(node, name, binaries);
			} else {
				setDirectLoadingBinaryArray(node, name, binaries);
			}
		} else {
			throw new IllegalAccessException();
		}
	}

	private Principal getCurrentUser() {
		return getRepository().getCurrentUser();
	}

	private IAccessManager getAccessManager() {
		return getNodeManager().getAccessManager();
	}

	/** {@inheritDoc} */
	@Override
	public void setBinary(MongoNode node, String name, IBinary binary) throws Exception {
		IAccessManager _accessManager = getAccessManager();

		if (_accessManager.isAllowedTo(IAccessManager.Operation.EDIT, node, getCurrentUser())) {
			boolean _indicateModification = false;
			GridFS _fs = getGridFS(node);

			// An on-demand binary with data is left as stored; without data, it clears the
			// property.
			if (Reflector.isType(IOnDemandLoadingBinary.class, binary)) {
				// an on demand loading binary without data removes the stored binaries
				if (binary.hasData() == false) {
					removeBinaries(_fs, node, name, null);
				}
			} else {
				// Any other value, including null, first deletes the property's files, so a null
				// or empty binary simply removes them.
				removeBinaries(_fs, node, name, null);

				// Binaries of size zero are not stored.
				if (binary != null && binary.getSize() > 0) {
					if (StringUtils.isEmpty(binary.getName())) {
						// if the name isn't given we'll use the property name
						binary.setName(name);
					}

					GridFSInputFile _file = _fs.createFile(binary.getData());
					_file.setContentType(binary.getMimeType());
					_file.setFilename(binary.getName());
					_file.put("_parentId", node.getIdentifier());
					_file.put(PROPERTY, name);
					_file.save();
					_indicateModification = true;
				}
			}

			if (_indicateModification) {
				indicateBinaryModification(node);
			}
		} else {
			throw new IllegalAccessException();
		}
	}

	/**
	 * Sets the binary creator.
	 *
	 * @param binaryCreator The binary creator.
	 */
	public void setBinaryCreator(IBinaryCreator binaryCreator) {
		this.binaryCreator = binaryCreator;
	}

	/**
	 * Sets the binaries directly.
	 * <p>
	 * In this case the file data is NOT loaded from the repository and hence the binaries memory resident which means that their data is loaded entirely.
	 * </p>
	 *
	 * @param node The node.
	 * @param name The attribute name.
	 * @param binaries The binaries to persist.
	 * @throws Exception Thrown if a error occurs.
	 */
	private void setDirectLoadingBinaryArray(MongoNode node, String name, IBinary[] binaries) throws Exception {
		GridFS _fs = getGridFS(node);
		// Existing files of the property are removed first, so the array fully replaces them; null
		// or zero-size entries are skipped.
		removeBinaries(_fs, node, name, null);

		boolean _indicateModification = false;

		if (binaries != null && binaries.length > 0) {
			for (int i = 0; i < binaries.length; i++) {
				IBinary _binary = binaries[i];

				if (_binary != null && _binary.getSize() > 0) {
					if (StringUtils.isEmpty(_binary.getName())) {
						// if the name isn't given we'll use the property name
						_binary.setName(name);
					}

					GridFSInputFile _file = _fs.createFile(_binary.getData());
					_file.setContentType(_binary.getMimeType());
					_file.setFilename(_binary.getName());
					_file.put("_parentId", node.getIdentifier());
					_file.put(PROPERTY, name);
					_file.save();
					_indicateModification = true;
				}
			}
		}

		if (_indicateModification) {
			indicateBinaryModification(node);
		}
	}

	/**
	 * Replaces the files attached to the node by copies of the given files.
	 *
	 * @param node The node.
	 * @param files The files to copy.
	 * @throws Exception Thrown if a error occurs or the current user may not edit the node.
	 */
	public void setFiles(MongoNode node, List<GridFSDBFile> files) throws Exception {
		Arg.notNull(node, "node");
		Arg.notNull(files, "files");

		IAccessManager _accessManager = getAccessManager();

		if (_accessManager.isAllowedTo(IAccessManager.Operation.EDIT, node, getCurrentUser())) {
			// removeFiles checks edit access again and removes every file of the node, not just
			// those for one property.
			removeFiles(node);

			GridFS _fs = getGridFS(node);
			boolean _indicateModification = false;

			for (GridFSDBFile _file : files) {
				// The copies keep filename, metadata, upload date, aliases and property, but get
				// new ids and are re-parented to this node.
				GridFSInputFile _newFile = _fs.createFile(_file.getInputStream());
				_newFile.setFilename(_file.getFilename());
				_newFile.setMetaData(_file.getMetaData());
				_newFile.setContentType(_file.getContentType());
				_newFile.put(GRIDFS_UPLOADDATE, _file.getUploadDate());
				_newFile.put("aliases", _file.getAliases());
				_newFile.put(PROPERTY, _file.get(PROPERTY));
				_newFile.put("_parentId", node.getIdentifier());
				_newFile.save();
				_indicateModification = true;
			}

			if (_indicateModification) {
				indicateBinaryModification(node);
			}
		} else {
			throw new IllegalAccessException();
		}
	}

	/**
	 * Sets the binaries on demand.
	 * <p>
	 * Binaries which are on demand loading are kept in the repository; only the other binaries are uploaded.
	 * </p>
	 *
	 * @param node The node.
	 * @param name The attribute name.
	 * @param binaries The binaries to persist.
	 * @throws Exception Thrown if a error occurs.
	 */
	private void setOnDemandLoadingBinaryArray(MongoNode node, String name, IBinary[] binaries) throws Exception {
		GridFS _fs = getGridFS(node);
		boolean _indicateModification = false;

		// A null or empty array changes nothing here, unlike the direct path, which clears the
		// property.
		if (binaries != null && binaries.length > 0) {
			// Stale files are removed before the upload, so the files saved below are not checked
			// against the array.
			removeInvalidBinaries(_fs, node, name, binaries);

			for (int i = 0; i < binaries.length; i++) {
				IBinary _binary = binaries[i];

				// On-demand binaries are already stored; only the direct binaries are uploaded as
				// new files.
				if (_binary != null && _binary instanceof IOnDemandLoadingBinary == false) {
					if (_binary.getSize() > 0) {
						// if we got no name, we use the default name which is the name of the property
						if (StringUtils.isEmpty(_binary.getName())) {
							_binary.setName(name);
						}

						GridFSInputFile _file = _fs.createFile(_binary.getData());
						_file.setContentType(_binary.getMimeType());
						_file.setFilename(_binary.getName());
						_file.put("_parentId", node.getIdentifier());
						_file.put(PROPERTY, name);
						_file.save();
						_indicateModification = true;
					}
				}
			}
		}

		if (_indicateModification) {
			indicateBinaryModification(node);
		}
	}
}
