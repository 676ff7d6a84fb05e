/*
 * Represents a link to another node as a MongoDB document whose fields, keyed by REFERENCE_ID and
 * REFERENCE_TITLE, carry the referenced id and its title.
 */
package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;

import dlab.util.arg.Arg;

import java.util.Map;

public class MongoReference extends BasicDBObject {

  private static final long serialVersionUID = 1L;

  public static final String REFERENCE_ID = "_referenceId";
  public static final String REFERENCE_TITLE = "_referenceTitle";


  public MongoReference() {
    super();
  }

  public MongoReference(Map<String, Object> object) {
    super(object);
  }

  public MongoReference(String referenceId) {
    setReferenceId(referenceId);
  }

  public MongoReference(String referenceId, String referenceTitle) {
    setReferenceId(referenceId);
    setReferenceTitle(referenceTitle);
  }

  public String getReferenceId() {
    return getString(REFERENCE_ID);
  }

  /**
   * Both setters reject null, but the no-argument and map constructors bypass them, so either
   * field may still read back as null.
   */
  public void setReferenceId(String referenceId) {
    Arg.notNull(referenceId, "referenceId");
    put(REFERENCE_ID, referenceId);
  }

  public String getReferenceTitle() {
    return getString(REFERENCE_TITLE);
  }

  public void setReferenceTitle(String referenceTitle) {
    Arg.notNull(referenceTitle, "referenceTitle");
    put(REFERENCE_TITLE, referenceTitle);
  }
}
