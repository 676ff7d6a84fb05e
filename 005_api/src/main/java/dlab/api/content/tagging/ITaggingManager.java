/*
 * Declares how tags kept on a node of type N are read, written and cleared; the clear and set
 * calls take the acting Principal.
 */
package dlab.api.content.tagging;

import java.security.Principal;
import java.util.Set;

public interface ITaggingManager<N> {

  public void clear(N node, Principal user) throws Exception;

  public void clearOldTaggingVersion(N node, Principal user) throws Exception;
  
  public String[] convertForTagSearch(String input);
  
  public Set<String> get(N node) throws Exception;
  
  /**
   * The caller picks the concrete ITagging type through tagingClass.
   */
  public ITagging get(N node, String localeIdentifier, Class<? extends ITagging> tagingClass) throws Exception;
  
  public void set(N node, String value, ITagging decoration, Principal user) throws Exception;
}
