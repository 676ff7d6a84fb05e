/*
 * Mutable holder that carries the parameters of one content resource load and brings the loaded
 * binary back. getBinary in ContentResourceReference fills it through the setters, hands it to the
 * content manager and then reads getContent, so content is only meaningful after that call. It
 * holds no logic beyond field access and a diagnostic toString.
 */
package dlab.web.content;

import dlab.api.content.service.IContentResourceRequest;
import dlab.api.util.binary.IBinary;
import dlab.util.text.TextMessageMap;

import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Content resource request.
 */
public class ContentResourceRequest implements IContentResourceRequest
{
  private static final long serialVersionUID = 1L;
  /**
   * Result slot, null until setContent stores a binary.
   */
  private IBinary content;
  private String propertyName;
  private String resourceName;
  private String contentId;
  private String resourceId;
  private String contentPath;
  private String workspaceName;
  private Locale userLocale;
  private TimeZone userTimeZone;
  private Principal user;
  /**
   * False unless setUtilityScope is called; the load in ContentResourceReference does not call it.
   */
  private boolean utilityScope = false;
  /**
   * Expected binary type: getBinary sets IImage for the "image" resource type and IBinary for
   * every other type.
   */
  private Class<? extends IBinary> contentClass;

  @Override
  public IBinary getContent()
  {
    return content;
  }
  
  public Class<? extends IBinary> getContentClass()
  {
    return contentClass;
  }

  public String getContentId()
  {
    return contentId;
  }

  public String getContentPath()
  {
    return contentPath;
  }

  public String getPropertyName()
  {
    return propertyName;
  }

  public String getResourceId()
  {
    return resourceId;
  }

  public String getResourceName()
  {
    return resourceName;
  }

  public Principal getUser()
  {
    return user;
  }
  
  public Locale getUserLocale()
  {
    return userLocale;
  }
  
  public TimeZone getUserTimeZone()
  {
    return userTimeZone;
  }

  public String getWorkspaceName()
  {
    return workspaceName;
  }

  public boolean isUtilityScope()
  {
    return utilityScope;
  }

  public void setContent(IBinary content)
  {
    this.content = content;
  }
  
  @Override
  public void setContentClass(Class<? extends IBinary> contentClass)
  {
    this.contentClass = contentClass;
  }

  @Override
  public void setContentId(String id)
  {
    contentId = id;
  }

  @Override
  public void setContentPath(String path)
  {
    contentPath = path;
  }
  
  public void setPropertyName(String name)
  {
    propertyName = name;
  }
  
  public void setResourceId(String identifier)
  {
    resourceId = identifier;
  }
  
  @Override
  public void setResourceName(String name)
  {
    resourceName = name;
  }
  
  @Override
  public void setUser(Principal user)
  {
    this.user = user;
  }
  
  @Override
  public void setUserLocale(Locale locale)
  {
    userLocale = locale;
  }

  @Override
  public void setUserTimeZone(TimeZone timezone)
  {
    userTimeZone = timezone;
  }

  public void setUtilityScope(boolean utility)
  {
    utilityScope = utility;
  }

  @Override
  public void setWorkspaceName(String workspaceName)
  {
    this.workspaceName = workspaceName;
  }
  
  @Override
  public String toString()
  {
    // Collects the fields as named entries for diagnostics; every instance field is included
    // except userLocale and userTimeZone.
    TextMessageMap log = new TextMessageMap();
    log.add("workspaceName", getWorkspaceName());
    log.add("contentId", getContentId());
    log.add("resourceId", getResourceId());
    log.add("contentPath", getContentPath());
    log.add("resourceName", getResourceName());
    log.add("propertyName", getPropertyName());
    log.add("utilityScope", isUtilityScope());
    log.add("user", getUser());
    log.add("content", getContent());
    log.add("contentClass", getContentClass());
    return log.toString();
  }
}
