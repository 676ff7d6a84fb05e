package dlab.content.tagging;

import dlab.api.content.tagging.ITagging;
import dlab.api.content.tagging.ITaggingDecorator;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Used to store tagging and related information โ€“ this especially includes a tagging decorator implementation.
 * 
 * A tag string is decorated with a prefix and postfix which should be unique to an application or web site. Further removing the prefix and postfix from a tag in "raw" form will lead to the thing tag has been called initially and to which the user may easily relate. Using prefix and postfix on the other hand will make a tag unique in the scope of the application / site.
 * 
 * Example: Removing the prefix "tagging/globaltags" from the full qualified tag "tagging/globaltags/myawesometag" results in "myawesometag". On the other hand the term "myawesometag" may not be "global" in the sense of representing an external resource on the internet. It may relate to a certain resource provided by you instead.
 * 
 * Use the TaggingDecorator to control that mechanism.
 * 
 * Any tagging is always related to a certain application or web site as described above. In this case adjustments will be done according to the tagging decorator provided. Applying a tag systematically consists of 2 steps:
 * (a) Creating the tag only containing those informations not unique to your application.
 * (b) Decorating the tag with tagging prefix and / or postfix to get a distinct identifiers applies to your application or web site.
 * 
 */
public class Tagging implements ITagging {
  private static final long serialVersionUID = 1L;
  
  /**
   * Adds the prefix only if the tag does not already start with "prefix/", and the postfix only if
   * it does not already end with "/postfix", so calling it twice gives the same result. Example:
   * tag "a", prefix "p", postfix "q" gives "p/a/q".
   */
  public static String decorateWithPrefixAndPostfix (String tag, String prefix, String postfix) {
    //clean tags...
    tag = trimTag(tag);
    prefix = trimTag(prefix);
    postfix = trimTag(postfix);
    //append the prefix...
    if (StringUtils.isNotEmpty(prefix) && StringUtils.isNotEmpty(tag) && (tag.indexOf(prefix + "/") != 0)){
      tag = new StringBuilder(prefix).append("/").append(tag).toString();
    }
    //append the postfix...
    if (StringUtils.isNotEmpty(postfix) && StringUtils.isNotEmpty(tag)){
      int index = tag.lastIndexOf("/" + postfix);
      // The postfix counts as present only when "/postfix" sits at the very end; for "p/a/q" with
      // postfix "q", index 3 equals 5 - 1 - 1.
      if (index<0 || index!=(tag.length() - postfix.length() - 1)){
        tag = new StringBuilder(tag).append("/").append(postfix).toString();
      }
    }
    //return...
    return tag;
  }

  /**
   * Inverse of decorateWithPrefixAndPostfix: "p/a/q" with prefix "p" and postfix "q" gives "a"; a
   * tag without the exact markers comes back only trimmed.
   */
  public static String removePrefixAndPostfix (String tag, String prefix, String postfix) {
    //clean tags...
    tag = trimTag(tag);
    prefix = trimTag(prefix);
    postfix = trimTag(postfix);
    //remove the prefix...
    if (StringUtils.isNotEmpty(prefix) && StringUtils.isNotEmpty(tag) && (tag.indexOf(prefix + "/") == 0)){
      tag = tag.substring(prefix.length() + 1);
    }
    //remove the postfix...
    if (StringUtils.isNotEmpty(postfix) && StringUtils.isNotEmpty(tag)){
      int index = tag.lastIndexOf("/" + postfix);
      if (index>=0 && index==(tag.length() - postfix.length() - 1)){
        tag = tag.substring(0, tag.length() - postfix.length() - 1); 
      }
    }
    //return...
    return tag;
  }
  
  /**
   * Normalizes a slash path: trims whitespace, drops one leading slash, trims each segment and
   * collapses empty segments. Example: " /a/ b//c " becomes "a/b/c". Null or empty input is
   * returned as trimWhiteSpace gives it.
   */
  public static String trimTag (String tag) {
    String result = StringUtils.trimWhiteSpace(tag);
    if (StringUtils.isNotEmpty(result)) {
      if (result.indexOf('/') == 0) {
        result = result.substring(1);
      }
      StringTokenizer tokenizer = new StringTokenizer(result, "/");
      StringBuilder newTag = new StringBuilder();
      while (tokenizer.hasMoreTokens()) {
        newTag.append(StringUtils.trimWhiteSpace(tokenizer.nextToken()));
        if (tokenizer.hasMoreTokens()) {
          newTag.append('/');
        }
      }
      return newTag.toString();
    }
    else {
      return result;
    }
  }
  
  /**
   * Splits a comma-separated string into a sorted set; null gives an empty set. Unlike add,
   * entries are only whitespace-trimmed, not path-normalized or filtered.
   */
  public static Set<String> getTags (String s) {
    GenericComparator comparator = new GenericComparator ();
    Set<String> tags = new TreeSet<String> (comparator);
    if (s != null) {
      StringTokenizer t = new StringTokenizer (s, ",");
      while (t.hasMoreTokens()) {
        String term = t.nextToken();
        tags.add(StringUtils.trimWhiteSpace(term));
      }
      return tags;
    }
    else {
      return tags;
    }
  }
  
  /**
   * Null means no tags; created on demand by getTags and discarded again by clear.
   */
  private TreeSet<String> tags;
  private ITaggingDecorator taggingDecorator;
  private Locale locale;

  public Tagging () {
    super();
  }

  public Tagging (String tags) {
    setTagString(tags);
  }
  
  /**
   * Rejects empty tags and tags equal, ignoring case, to the bare decorator prefix or postfix, so
   * a decoration marker alone is never stored as a tag.
   */
  public boolean add(String tag) {
    String trimTag = trimTag (tag);
    if (StringUtils.isNotEmpty(trimTag)) {
      if ((trimTag.equalsIgnoreCase(getTaggingPrefix())) || trimTag.equalsIgnoreCase(getTaggingPostfix())) {
        return false;
      }
      return getTags().add(trimTag);
    }
    else {
      return false;
    }
  }

  public void clear() {
    tags = null;
  }
  
  /**
   * Checks the normalized form, matching how add stores tags.
   */
  public boolean contains(String tag) {
    return isEmpty()?false:tags.contains(trimTag(tag));
  }

  public Locale getLocale () {
    return locale;
  }

  public ITaggingDecorator getTaggingDecorator () {
    return taggingDecorator;
  }

  public String getTaggingPostfix () {
    return getTaggingPostfix(getLocale());
  }

  public String getTaggingPostfix (Locale locale) {
    if (getTaggingDecorator()!=null) {
      return getTaggingDecorator().getTaggingPostfix(locale);
    }
    else {
      return null;
    }
  }

  public String getTaggingPrefix () {
    return getTaggingPrefix(getLocale());
  }

  public String getTaggingPrefix (Locale locale) {
    if (getTaggingDecorator()!=null) {
      return getTaggingDecorator().getTaggingPrefix(locale);
    }
    else {
      return null;
    }
  }

  public Set<String> getTags() {
    if (tags == null) {
      GenericComparator comparator = new GenericComparator ();
      tags = new TreeSet<String> (comparator);
    }
    return tags;
  }

  /**
   * Tags joined with ", " in comparator order, so the same set always gives the same string.
   */
  public String getTagString() {
    // Check the local tag string representation...
    if (isEmpty ()) {
      return "";
    }
    // Create the string representation...
    StringBuilder tagString = new StringBuilder();
    Iterator<String> tag = getTags().iterator();
    while (tag.hasNext()) {
      tagString.append(tag.next());
      if (tag.hasNext()) {
        tagString.append(", ");
      }
    }
    return tagString.toString();
  }
  
  /**
   * Returns a new set; the stored tags stay undecorated.
   */
  public Set<String> getTagsWithDecoration() {
    TreeSet<String> decoratedTags = new TreeSet<String> (new GenericComparator()); 
    if (isEmpty()) {
      return decoratedTags;
    }
    else {
      for (String tag : getTags()) {
        decoratedTags.add(decorateWithPrefixAndPostfix(tag, getTaggingPrefix(), getTaggingPostfix()));
      }
      return decoratedTags;
    }
  }
  
  public boolean isEmpty() {
    if (tags == null) {
      return true;
    }
    else {
      return tags.isEmpty();
    }
  }
  
  public Iterator<String> iterator() {
    return getTags().iterator();
  }
  
  public boolean remove(String tag) {
    return isEmpty()?false:tags.remove(trimTag (tag));
  }
  
  public void setLocale(Locale locale) {
    this.locale = locale;
  }
  
  public void setTaggingDecorator(ITaggingDecorator taggingDecorator) {
    this.taggingDecorator = taggingDecorator;
  }

  /**
   * Replaces all tags; a null or empty string leaves the tagging empty.
   */
  public void setTagString(String tagString) {
    // Clear the currently stored tag set...
    clear ();
    // Check if empty...
    if (StringUtils.isNotEmpty(tagString)) {
      // Create a tokenizer for the tag string...
      StringTokenizer tokenizer = new StringTokenizer (tagString, ",");
      // Loop over the tokenizer and add tags...
      while (tokenizer.hasMoreTokens()) {
        add (tokenizer.nextToken ());
      }
    }
  }

  @Override
  public String toString() {
    return this.getTagString();
  }
  
}
