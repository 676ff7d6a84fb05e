/*
 * Writes MongoDB documents from a workspace to an output stream as concatenated strict JSON, with
 * each collection preceded by a one-key header object that names it. doExport checks the arguments
 * and then exports either the single named collection or, when the first argument is "integrated",
 * the Nodes, Files.files and Files.chunks collections. The stream-based perform methods own the
 * session and streams: they log in, encode as UTF-8 and close everything. The writer-based perform
 * streams one collection and only flushes, so several collections can share one writer. Objects
 * that fail to serialize are logged and skipped, and the export goes on.
 */
package dlab.conten.export.mongo;

import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.util.JSONSerializers;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.export.IRepositoryExporter;
import dlab.content.node.mongo.MongoNode;
import dlab.content.node.mongo.MongoSession;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoExporter implements IRepositoryExporter {
  private static final Logger             logger      = LoggerFactory.getLogger(MongoExporter.class);
  private IRepositoryResolver<MongoSession,MongoNode> repositoryResolver;
  /**
   * Set at the start of each doExport and read at its end to log the elapsed time.
   */
  private Date                   exportStart;
  
  /**
   * Key of the header object written before each collection's documents; the importer treats an
   * object as a header only when this is its sole key.
   */
  public static final String COLLECTION = "collection";
  /**
   * First-argument value, compared ignoring case, that selects the three-collection export.
   */
  public static final String INTEGRATED = "integrated";
  
  public MongoExporter(IRepositoryResolver<MongoSession,MongoNode> repositoryResolver) {
    this.repositoryResolver = repositoryResolver;
  }
  
  @Override
  public void doExport(String workspace, OutputStream destination, Object... arguments) throws Exception {
    Arg.notEmpty(workspace, "workspace");
    Arg.notNull(destination, "destination");
    Arg.notNull(arguments,"arguments");
    // At least one argument is needed because the first one names the collection or the integrated
    // mode.
    Arg.inRange(arguments.length, 1, Integer.MAX_VALUE, "arguments.length");
    
    exportStart = new Date();
    logger.info("Exporting from " + TextMessage.message("workspace",workspace));
    
    if (getCollectionName(arguments).equalsIgnoreCase(INTEGRATED)) {
      performIntegrated(workspace, destination);
    }
    else {
      perform(workspace, destination, getCollectionName(arguments));
    }
    
    logger.info("Export took " + TextMessage.durationAdaptUnit(new Date().getTime() - exportStart.getTime(), StringUtils.DurationUnit.MILLISECONDS));
  }
  
  /**
   * Returns the first argument's string form; doExport has already required at least one argument,
   * so the null branch is not reached from there.
   */
  private String getCollectionName(Object... arguments) {
    if (arguments.length >= 1) {
      return arguments[0].toString();
    }
    else {
      return null;
    }
  }

  private IRepository<MongoSession, MongoNode> getRepository() {
    return repositoryResolver.resolveRepository();
  }

  /**
   * No separator is written between objects, so a two-document collection becomes
   * {"collection":"X"}{...}{...}; the importer splits the stream by balancing braces instead.
   */
  private void perform(String workspace, DBCollection collection, Writer writer) throws Exception {
    int exportedObjects = 0;
    int skippedObjects = 0;
    try {
      // header object announcing the collection of the following objects
      writer.append("{ \"" + COLLECTION + "\" : \"" + collection.getName() + "\" }");
      DBCursor cursor = collection.find();
      DBObject o = null;
      while (cursor.hasNext()) {
        try {
          o = cursor.next();
          writer.append(JSONSerializers.getStrict().serialize(o));
          exportedObjects++;
        }
        catch (Throwable t) {
          skippedObjects++;
          logger.error("Failure exporting object from " + TextMessage.message("workspace", workspace) + ": " + o, t);
          // just ignore the object
        }
      }
    }
    finally {
      // Flushed but not closed, because the integrated export appends further collections to the
      // same writer and the caller closes it.
      writer.flush();
      
      if (skippedObjects > 0) {
        logger.warn("Export from " + TextMessage.message("workspace", workspace) + ": " + TextMessage.message("collection", collection) + " " + TextMessage.message("exported", exportedObjects) + " " + TextMessage.message("failures", skippedObjects));
      }
    }
  }
  
  /**
   * The finally block logs out, closes the writer and then closes the destination, so the caller's
   * stream is closed even when the export fails.
   */
  private void perform(String workspace, OutputStream destination, String collection) throws Exception {
    MongoSession session = null;
    Writer writer = null;
    
    try {
      writer = new BufferedWriter(new OutputStreamWriter(destination, "UTF-8"));
      
      session = getRepository().login(workspace);
      
      DBCollection dbCollection = session.getDB().getCollection(collection);
      perform(workspace, dbCollection, writer);
    }
    finally {
      getRepository().logout(session);
      
      if (writer != null) {
        writer.close();
      }
      destination.flush();
      destination.close();
    }
  }
  
  private void performIntegrated(String workspace, OutputStream destination) throws Exception {
    MongoSession session = null;
    Writer writer = null;
    
    try {
      writer = new BufferedWriter(new OutputStreamWriter(destination, "UTF-8"));
      
      session = getRepository().login(workspace);
      
      // The three collections go into one stream in this order: the node documents first, then the
      // file metadata, then the file chunks.
      DBCollection dbCollection = session.getDB().getCollection("Nodes");
      perform(workspace, dbCollection, writer);
      
      dbCollection = session.getDB().getCollection("Files.files");
      perform(workspace, dbCollection, writer);
      
      dbCollection = session.getDB().getCollection("Files.chunks");
      perform(workspace, dbCollection, writer);
    }
    finally {
      getRepository().logout(session);
      
      if (writer != null) {
        writer.close();
      }
      
      destination.flush();
      destination.close();
    }
  }
}
