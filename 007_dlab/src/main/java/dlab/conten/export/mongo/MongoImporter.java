/*
 * Reads a stream in the exporter's format and inserts its JSON objects into the collections of a
 * workspace, creating the workspace database when it does not exist. doImport turns the arguments
 * into a starting collection name and the "clear" and "anonymous" flags. The stream-based perform
 * then guards the work with a lock collection, decodes UTF-8 and hands the reader to the
 * session-based perform. That method splits the character stream into objects by counting braces
 * outside string literals and inserts each one. On reaching a collection header it calls itself
 * with the same reader to continue in the named collection. Objects that fail to parse or insert
 * are logged and skipped.
 */
package dlab.conten.export.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.export.IRepositoryImporter;
import dlab.content.mongo.MongoRepository;
import dlab.content.node.mongo.MongoNode;
import dlab.content.node.mongo.MongoSession;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoImporter implements IRepositoryImporter {
  private static final Logger  logger       = LoggerFactory.getLogger(MongoImporter.class);
  public static final String   CLEAR        = "clear";
  public static final String   ANONYMOUS    = "anonymous";
  /**
   * Name of the collection whose presence marks a workspace as locked for import, and also the
   * field of the marker document inserted into it.
   */
  public static final String   IMPORT_LOCK  = "importLock";
  private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;
  private Date                 importStart;
  
  public MongoImporter(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver) {
    this.repositoryResolver = repositoryResolver;
  }
  
  /**
   * Looks for the argument, ignoring case, among the arguments from index start onward, skipping
   * nulls; for ("Nodes", null, "CLEAR") with start 1 it returns true, so options after the
   * collection name may come in any order.
   */
  private boolean checkArgument(int start, String argument, Object...arguments) {
    if(arguments.length > start && start >= 0) {
      for(int i=start;i<arguments.length;i++) {
        Object arg = arguments[i];
        if(arg != null && argument.equalsIgnoreCase(arg.toString())) {
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Parses with CustomJSONCallback. Only an object whose _path is "/_ADMIN" is changed, and only
   * when anonymous access was requested: it gets workspaceAccessRoles set to the two role names.
   */
  private DBObject createObject(String json, boolean allowAnonymousAccess) throws Exception {
    DBObject object = (DBObject)JSON.parse(json, new CustomJSONCallback());
    
    Object path = object.get("_path");
    if(allowAnonymousAccess && path != null && "/_ADMIN".equals(path.toString())) {
      if(logger.isDebugEnabled()) {
        logger.debug("Making the imported workspace available to anonymous and authenticated users.");
      }
      
      String[] roles = new String[]{
          "ANONYMOUS_ROLE", "AUTHENTICATED_ROLE"
      };
      object.put("workspaceAccessRoles",roles);
    }
    
    return object;
  }
  
  @Override
  public void doImport(String workspace, InputStream source, Object... arguments) throws Exception {
    Arg.notEmpty(workspace, "workspace");
    Arg.notNull(source, "source");
    Arg.notNull(arguments,"arguments");
    Arg.inRange(arguments.length, 1, Integer.MAX_VALUE, "arguments.length");
    
    perform(workspace, source, getCollectionName(arguments), isClear(arguments), isAnonymousAccess(arguments));
  }
  
  /**
   * A header is an object whose single key is "collection" with a non-null value:
   * {"collection":"Nodes"} yields "Nodes", while {"collection":"Nodes","a":1} yields null and is
   * stored as ordinary data.
   */
  private String getCollectionName(DBObject object) {
    if(object.keySet().size() == 1 && object.get(MongoExporter.COLLECTION) != null) {
      return object.get(MongoExporter.COLLECTION).toString();
    }
    else {
      return null;
    }
  }

  private String getCollectionName(Object... arguments) {
    if (arguments.length >= 1) {
      Arg.notNull(arguments[0], "name of collection");
      return arguments[0].toString();
    }
    else {
      return null;
    }
  }

  private MongoRepository getRepository() {
    return (MongoRepository)repositoryResolver.resolveRepository();
  }

  private boolean isAnonymousAccess(Object... arguments) {
    if (arguments.length >= 2) {
      return checkArgument(1, ANONYMOUS, arguments);
    }

    return false;
  }

  private boolean isClear(Object... arguments) {
    if (arguments.length >= 2) {
      return checkArgument(1, CLEAR, arguments);
    }
    else {
      return false;
    }
  }

  
  /**
   * Returns false and changes nothing when the importLock collection already exists; otherwise it
   * creates that collection by inserting a marker document and returns true.
   */
  private boolean lock(MongoSession session) throws Exception {
    if (session.getDB().getCollectionNames().contains(IMPORT_LOCK)) {
      logger.debug(TextMessage.message("workspace", session.getDbName()) + " is already locked for import.");
      return false;
    }
    else {
      logger.debug("Acquiring import lock for " + TextMessage.message("workspace", session.getDbName()));
      DBCollection lockCollection = session.getDB().getCollection(IMPORT_LOCK);
      lockCollection.insert(new BasicDBObject(IMPORT_LOCK, Boolean.valueOf(true)));
      return true;
    }
  }
  
  private void perform(MongoSession session,String collection,Reader reader, boolean clear, boolean allowAnonyomousAccess) throws Exception {
    int importedObjects = 0;
    int skippedObjects = 0;
    
    // Current brace depth outside string literals; a complete object has been read whenever it
    // comes back to zero.
    int layers = 0;
    
    DBCollection dbCollection = session.getDB().getCollection(collection);

    // When clear is set, the collection is dropped before its first object is read; the flag is
    // passed on in the recursion, so each collection named by a later header is dropped too.
    if (clear) {
      if(logger.isDebugEnabled()) {
        logger.debug("Removing existing collection " + dbCollection.getName() + " to have a blank collection to import into.");
      }
      dbCollection.drop();
    }
    
    String newCollection = null;
    
    try {
      StringBuilder line = new StringBuilder();
      
      // objects are delimited by balanced braces
      int data=0;
      boolean inString = false;
      boolean escaped = false;
      while(data > -1) {
        // At end of stream read returns -1, which is appended as one char; the buffer was reset
        // after the previous character, so it holds only that char and the length check below
        // ignores it.
        data = reader.read();
        line.append((char)data);
        
        // Inside a string a backslash marks the next character as escaped, so in "a\"{" the
        // escaped quote does not end the string and the brace does not count toward depth.
        if(inString) {
          if(escaped) {
            escaped = false;
          }
          else if(data == '\\') {
            escaped = true;
          }
          else if(data == '"') {
            inString = false;
          }
        }
        else if(data == '"') {
          inString = true;
        }
        else if(data == '{') {
          layers++;
        }
        else if(data == '}') {
          layers--;
        }
      
        if( layers == 0 ) {
          // Characters read at depth zero, such as whitespace between objects, form one-character
          // lines that this check discards before the buffer is reset.
          if(line.length() >= 2) {
            try {
              DBObject obj = createObject(line.toString(),allowAnonyomousAccess);
              newCollection = getCollectionName(obj);
              
              // A header ends this loop without being stored; the rest of the stream goes into the
              // named collection through the recursive call after the finally block.
              if(newCollection != null) {
                break;
              }
              
              storeObject(dbCollection,obj);
              
              importedObjects++;
            }
            catch(Throwable t) {
              // Unparsable or rejected objects are counted and skipped; braces inside JSON strings
              // are not counted for depth.
              skippedObjects++;
              logger.error("Failure importing object into " + TextMessage.message("workspace", session.getDbName()) + ": " + line.toString(), t);
            }
          }
          
          line = new StringBuilder();
        }
      }
    }
    finally {
      // The integrated start name only stands for the combined stream, whose objects go to the
      // collections named by its headers, so no summary is logged for it.
      if (!MongoExporter.INTEGRATED.equalsIgnoreCase(collection)) {
        if (skippedObjects > 0) {
          logger.warn("Import into " + TextMessage.message("workspace", session.getDbName()) + ": " + TextMessage.message("collection", dbCollection) + " " + TextMessage.message("imported", importedObjects) + " " + TextMessage.message("failures", skippedObjects));
        }
      }
    }
    
    if(newCollection != null) {
      // Each header adds one level of recursion over the same reader; the integrated export's
      // three headers give three nested calls.
      perform(session,newCollection,reader,clear,allowAnonyomousAccess);
    }
  }
  
  /**
   * The finally block releases the lock only if this call took it, so a lock held by another
   * import stays in place; it then logs out and closes the reader and the source.
   */
  private void perform(String workspace, InputStream source, String collection, boolean clear, boolean allowAnonymousAccess) throws Exception {
    MongoSession session = null;
    Reader reader = null;
    
    // lock import against other imports
    boolean importLock = false;
    
    try {
      // create workspace if missing
      if(getRepository().hasWorkspace(workspace)) {
        session = getRepository().login(workspace);
      }
      else {
        session = getRepository().createMongoDb(workspace);
      }
      
      importLock = lock(session);
      
      // When the lock is already held the import fails, and the source is still closed.
      if (importLock) {
        importStart = new Date();
        logger.info("Importing into " + TextMessage.message("workspace", workspace));
  
        reader = new BufferedReader(new InputStreamReader(source, "UTF-8"));
  
        perform(session, collection, reader, clear, allowAnonymousAccess);
        
        logger.info("Import took " + dlab.util.text.TextMessage.durationAdaptUnit(new Date().getTime() - importStart.getTime(), StringUtils.DurationUnit.MILLISECONDS));
      }
      else {
        throw new IllegalStateException(TextMessage.message("workspace", workspace) + " is locked for import.");
      }
    }
    finally {
      // release import lock
      if(importLock && session != null) {
        unlock(session);
      }
      
      getRepository().logout(session);

      if (reader != null) {
        reader.close();
      }
      source.close();
    }
  }
  
  private void storeObject(DBCollection collection, DBObject object) throws Exception {
    collection.insert(object);
  }
  
  /**
   * Dropping the lock collection removes the marker, so the next lock call for this workspace
   * succeeds.
   */
  private void unlock(MongoSession session) throws Exception {
    logger.debug("Releasing import lock for " + TextMessage.message("workspace", session.getDbName()));
    DBCollection lockCollection = session.getDB().getCollection(IMPORT_LOCK);
    lockCollection.drop();
  }
}
