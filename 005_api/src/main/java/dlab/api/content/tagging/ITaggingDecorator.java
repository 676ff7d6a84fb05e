package dlab.api.content.tagging;

import java.util.Locale;

/**
 * Presentation-related methods which are added before and after a tag
 * respectively.
 * For simplicity, every tag is called a Taggin instance even if it
 * consists only of one tag.
 */
public interface ITaggingDecorator {
  /**
   * Text placed before a tag when it is shown for the given locale.
   */
  String getTaggingPrefix(Locale locale);

  /**
   * Text placed after a tag when it is shown for the given locale.
   */
  String getTaggingPostfix(Locale locale);
}
