/*
 * Default decorator that returns a null prefix and postfix for every locale, so Tagging adds no
 * decoration and rejects no tag as matching one.
 */
package dlab.content.tagging;

import dlab.api.content.tagging.ITaggingDecorator;

import java.io.Serializable;
import java.util.Locale;

public class TaggingDecorator implements ITaggingDecorator, Serializable {
  private static final long serialVersionUID = 1L;
  
  public String getTaggingPrefix (Locale locale) {
    return null;
  }

  public String getTaggingPostfix (Locale locale) {
    return null;
  }
  
}
