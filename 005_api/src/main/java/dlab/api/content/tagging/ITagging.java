package dlab.api.content.tagging;

import java.io.Serializable;
import java.util.Locale;
import java.util.Set;

/**
 * Wrapper-Interface for a tagging entry of a node.
 * 
 * The {@link #toString()} method is the crucial part for reading
 * and writing the tagging to the node property.
 */
public interface ITagging extends Iterable<String>, Serializable {

  /**
   * Separator between tags in the raw tag string, so a tag containing a comma cannot be stored as
   * one tag.
   */
  String TAG_DELIMITER = ",";

  /**
   * @see HashMap#put(Object, Object)
   */
  public boolean add(String key);

  /**
   * @see HashMap#clear()
   */
  public void clear();

  /**
   * @see HashMap#containsKey(Object)
   */
  public boolean contains(String key);

  /**
   * @return The current locale of this instance.
   */
  public Locale getLocale();

  /**
   * @return The current {@link ITaggingDecorator} of this instance.
   */
  public ITaggingDecorator getTaggingDecorator();

  /**
   * @return The tagging postfix for the current locale. 
   */
  public String getTaggingPostfix();

  /**
   * @param locale The locale to return the decoration for.
   * 
   * @return The tagging postfix for a specific locale. 
   */
  public String getTaggingPostfix(Locale locale);

  /**
   * @return The tagging prefix for the current locale. 
   */
  public String getTaggingPrefix();

  /**
   * @param locale The locale to return the decoration for.
   * 
   * @return The tagging prefix for a specific locale. 
   */
  public String getTaggingPrefix(Locale locale);

  /** 
   * @return A stored set of all tags. 
   */
  public Set<String> getTags();

  /**
   * @return The tag string in its raw format. 
   *         This is needed for reading and writing a tagging to the repository. 
   */
  public String getTagString();

  /**
   * @return A decorated set of tags for presentation purposes.
   */
  public Set<String> getTagsWithDecoration();

  /**
   * @see Map#isEmpty()
   */
  public boolean isEmpty();

  /**
   * @see Map#remove(Object)
   */
  public boolean remove(String taggingName);

  /**
   * Sets the {@link Locale} of this tagging.
   * @param locale A new {@link Locale} for this tagging.
   */
  public void setLocale(Locale locale);

  /** 
   * Sets a {@link ITaggingDecorator} which is 
   * responsible for decorating tags for presentation
   * purposes.
   * @param taggingDecorator The {@link ITaggingDecorator} to be set for this tagging.
   */
  public void setTaggingDecorator(ITaggingDecorator taggingDecorator);

  /**
   * Initializes this tagging by the given raw tag string.
   * @param tagString The raw tag string to be parsed to the internal tag store.
   */
  public void setTagString(String tagString);

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString();
}
