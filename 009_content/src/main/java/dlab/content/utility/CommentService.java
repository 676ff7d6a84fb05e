/*
 * Stores comments as nodes in a utility node named "Comments" by default, and feeds their text
 * into full-text search. Each comment node is named from the comment's existing path if it has
 * one. Otherwise the name is a UTC creation timestamp followed by the creator uid.
 */
package dlab.content.utility;

import dlab.api.content.comment.ICommentEntry;
import dlab.api.content.comment.ICommentManager;
import dlab.api.content.query.IQueryManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CommentService <T extends ICommentEntry, P> extends UtilityParentDecoratorService<T, P> implements ICommentManager<T, P>{
  
  public static final String COMMENT_UTILITY_NODE = "Comments";
  private static final long serialVersionUID = 1L;

  public CommentService () {
    super(COMMENT_UTILITY_NODE);
  }

  public CommentService (String utilityNodeName) {
    super (utilityNodeName);
  }
  
  public String getDecorationContentNodeName (IContentNodeRequest<T> request) {
    T comment = request.getContent();
    StringBuilder name = new StringBuilder ();
    // An existing path wins and its last segment is reused, so a stored comment keeps its name.
    // Prefixing '/' guarantees that lastIndexOf finds a slash, so "x/y" gives "y" and a bare "y"
    // also gives "y".
    if (StringUtils.isNotEmpty (comment.getContentPath ())) {
      String path = new StringBuilder ("/").append (comment.getContentPath ()).toString ();
      return path.substring (path.lastIndexOf('/') + 1);
    }
    // The current time is used only when the comment carries no creation date.
    Calendar now = CalendarNormalizer.getNowUtc ();
    if (comment.getCreatedDate()!=null) {
      // Formats as a UTC timestamp down to milliseconds, in the pattern yyyyMMdd'T'HHmmssSSS. The
      // uid is then appended with no separator, and the requesting user's name stands in when the
      // comment has no creator uid.
      name.append (CalendarFormatter.format (comment.getCreatedDate(), TimeZone.getTimeZone("UTC"), null,"yyyyMMdd'T'HHmmssSSS"));
    }
    else {
      name.append (CalendarFormatter.format (now, TimeZone.getTimeZone("UTC"), null,"yyyyMMdd'T'HHmmssSSS"));
    }
    if (comment.getCreatedUid ()!=null) {
      name.append (comment.getCreatedUid ());
    }
    else {
      name.append (request.getUser ().getName());
    }
    return name.toString ();
  }

  @Override
  protected String searchTokenField () {
    // The search field name is the query manager's text-search prefix followed by "Comment".
    return getContentManager().getNodeManager().getQueryManager().getTextSearchPropertyPrefix() + "Comment";
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  protected  Set<String> searchTokens (List<? extends ILazyContentMapper<Object>> children) {
    // Returns null, not an empty set, for null or empty children. Otherwise the words of every
    // child's "comment" attribute are gathered into one set, so repeated words collapse.
    if (children != null && children.isEmpty () != true) {
      IQueryManager queryManager = getContentManager().getNodeManager().getQueryManager();
      Set<String> tokens = new HashSet<String>();
      for (ILazyContentMapper<Object> child : children) {
        queryManager.extractSearchWords (child.getAttribute("comment"), null, tokens);
      }
      return tokens;
    }
    else {
      return null;
    }
  }
  
}
