package dlab.web.content;

import dlab.api.content.query.Scope;
import dlab.util.text.StringUtils;

import org.apache.wicket.request.Request;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Positional slots 2 and 3 hold the resource type and the resource name. Slots 0 and 1 are the
 * workspace and the content id inherited from ContentLocator.
 */
public class ContentResourceLocator extends ContentLocator
{

  public static final String ANTICACHE_PARAMETER_KEY = "antiCache";

  public static final String DEFAULT_RESOURCE_TYPE = "resource";

  public static final String DOWNLOAD_PARAMTER_KEY = "download";

  /**
   * The key of the generic parameter used for resource specific parameters.
   */
  public static final String GENERIC_PARAMETER_KEY = "generic";

  public static final String GENERIC_CONTENT_RESOURCE_TYPE = "file";

  public static final String AUDIO_CONTENT_RESOURCE_TYPE = "audio";

  public static final String HEIGHT_PARAMETER_KEY = "height";

  public static final String IMAGE_RESOURCE_TYPE = "image";

  private static final Logger logger = LoggerFactory.getLogger(ContentResourceLocator.class);

  public static final String RESOURCE_NAME_PARAMETER_KEY = "resourceName";

  public static final int RESOURCE_NAME_PARAMETER_IDX = 3;

  public static final String RESOURCE_TYPE_PARAMETER_KEY = "resourceType";

  public static final int RESOURCE_TYPE_PARAMETER_IDX = 2;

  private static final long serialVersionUID = 1L;

  /**
   * The url indicator of wicket static resources.
   */
  public static final String WICKET_STATIC_RESOURCE_URL_INDICATOR = "resource/";

  public static final String VIEW_CLASS_PARAMETER_KEY = "viewClass";

  public static final String VIEW_ITEMS_PER_PAGE_PARAMETER_KEY = "viewItems";

  public static final String VIEW_PAGE_PARAMETER_KEY = "viewPage";

  public static final String VIEW_QUERY_PARAMETER_KEY = "viewQuery";

  public static final String VIEW_SCOPE_PARAMETER_KEY = "viewScope";

  public static final String WIDTH_PARAMETER_KEY = "width";

  public static ContentResourceLocator parseResource(final String parameterString)
  {
    final ContentLocator locator = ContentLocator.parse(parameterString);
    return new ContentResourceLocator(locator);
  }

  /**
   * This hides the static ContentLocator.parse. Calls made through the ContentResourceLocator type
   * return a ContentResourceLocator instance.
   */
  public static ContentLocator parse(final String parameterString)
  {
    return parseResource(parameterString);
  }

  public ContentResourceLocator()
  {
    super();
  }

  /**
   * Creates a new content locator with the properties of the page parameters. You can use the
   * result to navigate.
   * 
   * @param parameters
   *          The page parameters indicating the content to be displayed and the style to be used.
   */
  public ContentResourceLocator(final PageParameters parameters)
  {
    super(parameters);
  }

  /**
   * Creates a new content locator with the properties of the page parameters. You can use the
   * result to navigate.
   * 
   * @param request
   *          The request containing the parameters. The inherited parameters should be given in the
   *          URI (path).
   * @param startAtSegment
   *          The index of the first segment, which should be a parameter for the application. The
   *          value must not be smaller than 0 or the method will consider the value to be 0.
   *          Otherwise the value must be smaller than the number of segments or the results has no
   *          segments given as positional parameters.
   */
  public ContentResourceLocator(final Request request, final int startAtSegment)
  {
    super(request, startAtSegment);
  }

  /**
   * Creates a new content locator with the segments following the omitSegments and with the
   * additional request parameters.
   * 
   * @param request
   *          The request containing the parameters. The inherited parameters should be given in the
   *          URI (path).
   * @param omitSegments
   *          The start segments, which should not be regarded as parameter entries. Normally these
   *          parameters are static values of the web application. The string is tokenized by '/'.
   *          The method will not check, whether all segments do match the ones given as positional
   *          parameters.
   */
  public ContentResourceLocator(final Request request, final String omitSegments)
  {
    super(request, omitSegments);
  }

  /**
   * Sets a workspace name. The name should be a valid workspace name. But this is not checked in
   * this class.
   * 
   * @param workspaceName
   *          The workspace name.
   */
  public ContentResourceLocator(final String workspaceName)
  {
    super(workspaceName);
  }

  /**
   * The generic parameter, which can be used for resource specific parameters. Returns null, if
   * not set.
   * 
   * @return The generic parameter.
   */
  public String getGenericParameter()
  {
    return super.get(ContentResourceLocator.GENERIC_PARAMETER_KEY).toString();
  }

  /**
   * The max height to be used. The height is only used for content retrieval of images.
   * 
   * @return The max height to be used in pixels, -1 if not set.
   */
  public int getHeight()
  {
    // A value that is not numeric yields -1 here instead of an exception.
    if (super.get(ContentResourceLocator.HEIGHT_PARAMETER_KEY).toOptionalInteger() != null)
    {
      return super.get(ContentResourceLocator.HEIGHT_PARAMETER_KEY).toInteger();
    }
    else
    {
      return -1;
    }
  }

  /**
   * Returns the name of the resource to be used. Returns null, if not set.
   * 
   * @return The name of the resource to be used.
   */
  public String getResourceName()
  {
    return super.get(ContentResourceLocator.RESOURCE_NAME_PARAMETER_IDX).toString();
  }

  /**
   * Returns the resource type to be used. Returns null, if not set.
   * 
   * @return The resource type to be used.
   */
  public String getResourceType()
  {
    return super.get(ContentResourceLocator.RESOURCE_TYPE_PARAMETER_IDX).toString();
  }

  /**
   * Returns the class name of the view to be used. Returns null, if not set.
   * 
   * @return The class name of the view to be used.
   */
  public String getViewClassName()
  {
    return super.get(ContentResourceLocator.VIEW_CLASS_PARAMETER_KEY).toString();
  }

  /**
   * Returns the items per page.
   * 
   * @return The items per page.
   */
  public Integer getViewItemsPerPage()
  {
    return super.get(ContentResourceLocator.VIEW_ITEMS_PER_PAGE_PARAMETER_KEY).toOptionalInteger();
  }

  /**
   * Returns the view page to be displayed. Returns null, if not set.
   * 
   * @return The view page to be displayed. The return value is null, if not set.
   */
  public Integer getViewPage()
  {
    return super.get(ContentResourceLocator.VIEW_PAGE_PARAMETER_KEY).toOptionalInteger();
  }

  /**
   * Returns the query string for the underlying view. Returns null, if not set.
   * 
   * @return The query string for the underlying view.
   */
  public String getViewQuery()
  {
    return super.get(ContentResourceLocator.VIEW_QUERY_PARAMETER_KEY).toString();
  }

  /**
   * Returns the view scope. Returns null, if not set.
   * 
   * @return The scope to be used.
   */
  public Scope getViewScope()
  {
    // Scope.valueOf throws IllegalArgumentException if the stored text does not match a constant
    // name exactly.
    if (StringUtils.isNotEmpty(super.get(ContentResourceLocator.VIEW_SCOPE_PARAMETER_KEY)
        .toString()))
    {
      return Scope.valueOf(super.get(ContentResourceLocator.VIEW_SCOPE_PARAMETER_KEY).toString());
    }
    else
    {
      return null;
    }
  }

  /**
   * The max width to be used. The width is only used for content retrieval of images.
   * 
   * @return The max width to be used in pixels, -1 if not set.
   */
  public int getWidth()
  {
    if (super.get(ContentResourceLocator.WIDTH_PARAMETER_KEY).toOptionalInteger() != null)
    {
      return super.get(ContentResourceLocator.WIDTH_PARAMETER_KEY).toInteger();
    }
    else
    {
      return -1;
    }
  }

  /**
   * Returns whether the availability of this parameter results into an anticache function. Returns false, if not set.
   * 
   * @return Whether the availability of this parameter results into an anticache function. The default value is false.
   */
  public boolean isAntiCache()
  {
    if (!super.get(ContentResourceLocator.ANTICACHE_PARAMETER_KEY).isEmpty())
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns whether the display is to be seen as a download. The default value is false.
   * 
   * @return Whether the display is to be seen as a download.
   */
  public boolean isDownload()
  {
    if (super.get(ContentResourceLocator.DOWNLOAD_PARAMTER_KEY).toOptionalBoolean() != null)
    {
      return super.get(ContentResourceLocator.DOWNLOAD_PARAMTER_KEY).toBoolean();
    }
    else
    {
      return false;
    }
  }

  /**
   * Sets the flag for the availability of this parameter. If the parameter is available, the
   * current time is attached as anticache value.
   * 
   * @param antiCache
   *          True, if availability of this parameter results into an anticache function, otherwise
   *          false.
   */
  public void setAntiCache(final boolean antiCache)
  {
    super.remove(ContentResourceLocator.ANTICACHE_PARAMETER_KEY);
    if (antiCache == true)
    {
      // The current time in milliseconds is stored as the value, so each call produces a different
      // URL. isAntiCache only checks that a value is present.
      super.add(ContentResourceLocator.ANTICACHE_PARAMETER_KEY, System.currentTimeMillis());
    }
  }

  /**
   * Sets the flag for the download view.
   * 
   * @param download
   *          The flag for the download view.
   */
  public void setDownload(final boolean download)
  {
    super.remove(ContentResourceLocator.DOWNLOAD_PARAMTER_KEY);
    if (download == true)
    {
      super.add(ContentResourceLocator.DOWNLOAD_PARAMTER_KEY, true);
    }
  }

  /**
   * The generic parameter. The generic parameter is used for resource specific data.
   * 
   * @param generic
   *          The generic parameter.
   */
  public void setGenericParameter(final String generic)
  {
    super.remove(ContentResourceLocator.GENERIC_PARAMETER_KEY);
    if (StringUtils.isNotEmpty(generic))
    {
      super.set(ContentResourceLocator.GENERIC_PARAMETER_KEY, generic);
    }
  }

  /**
   * The max height to be used. The height is only used for content retrieval of images.
   * 
   * @param height
   *          The max height to be used in pixels.
   */
  public void setHeight(final Integer height)
  {
    super.remove(ContentResourceLocator.HEIGHT_PARAMETER_KEY);
    // Only positive heights are stored. Zero, a negative value or null removes the parameter.
    if (height != null && height > 0)
    {
      super.add(ContentResourceLocator.HEIGHT_PARAMETER_KEY, height);
    }
  }

  /**
   * The max height to be used. The height is only used for content retrieval of images.
   * 
   * @param height
   *          The max height to be used in pixels.
   */
  public void setHeight(final String height)
  {
    super.remove(ContentResourceLocator.HEIGHT_PARAMETER_KEY);
    // A string that is not numeric leaves the height unset, and the failure is logged only at
    // debug level.
    try
    {
      if (StringUtils.isNotEmpty(height))
      {
        this.setHeight(Integer.parseInt(height));
      }
    }
    catch (final Throwable t)
    {
      if (ContentResourceLocator.logger.isDebugEnabled())
      {
        ContentResourceLocator.logger.debug("Failure setting height", t);
      }
    }
  }

  /**
   * Sets the name of the resource to be used. The resource type is set to default, if not set.
   * 
   * @param resourceName
   *          The name of the resource to be used.
   */
  public void setResourceName(final String resourceName)
  {
    super.remove(ContentResourceLocator.RESOURCE_NAME_PARAMETER_IDX);
    // An empty name only removes the name. It leaves the type in place.
    if (StringUtils.isNotEmpty(resourceName))
    {
      // The name sits in slot 3, so slot 2 is filled with "resource" when it is empty. This keeps
      // the positional order in the path.
      if (StringUtils.isEmpty(super.get(ContentResourceLocator.RESOURCE_TYPE_PARAMETER_IDX)
          .toString()))
      {
        super.set(ContentResourceLocator.RESOURCE_TYPE_PARAMETER_IDX,
            ContentResourceLocator.DEFAULT_RESOURCE_TYPE);
      }
      super.set(ContentResourceLocator.RESOURCE_NAME_PARAMETER_IDX, resourceName);
    }
  }

  /**
   * Sets the resource type to be used. An empty type removes the resource type.
   * 
   * @param resourceType
   *          The resource type to be used.
   */
  public void setResourceType(final String resourceType)
  {
    if (StringUtils.isNotEmpty(resourceType))
    {
      super.set(ContentResourceLocator.RESOURCE_TYPE_PARAMETER_IDX, resourceType);
    }
    else
    {
      super.remove(ContentResourceLocator.RESOURCE_TYPE_PARAMETER_IDX);
    }
  }

  /**
   * Sets the class name of the view to be used.
   * 
   * @param viewClassName
   *          The class name of the view to be used.
   */
  public void setViewClassName(final String viewClassName)
  {
    super.remove(ContentResourceLocator.VIEW_CLASS_PARAMETER_KEY);
    if (StringUtils.isNotEmpty(viewClassName))
    {
      super.add(ContentResourceLocator.VIEW_CLASS_PARAMETER_KEY, viewClassName);
    }
  }

  /**
   * Sets the view items per page.
   * 
   * @param itemsPerPage
   *          The view items per page.
   */
  public void setViewItemsPerPage(final Integer itemsPerPage)
  {
    super.remove(ContentResourceLocator.VIEW_ITEMS_PER_PAGE_PARAMETER_KEY);
    // Zero is accepted here, unlike for width and height. Negative values and null remove the
    // parameter.
    if (itemsPerPage != null && itemsPerPage >= 0)
    {
      super.add(ContentResourceLocator.VIEW_ITEMS_PER_PAGE_PARAMETER_KEY, itemsPerPage);
    }
  }

  /**
   * Sets the view items per page.
   * 
   * @param itemsPerPage
   *          The view items per page.
   */
  public void setViewItemsPerPage(final String itemsPerPage)
  {
    Integer value = null;
    if (itemsPerPage != null)
    {
      try
      {
        value = Integer.valueOf(itemsPerPage);
      }
      catch (final Throwable t)
      {
        if (ContentResourceLocator.logger.isDebugEnabled())
        {
          ContentResourceLocator.logger.debug("Failure setting items per page", t);
        }
      }
    }
    // A string that cannot be parsed becomes null and removes the parameter.
    this.setViewItemsPerPage(value);
  }

  /**
   * Sets the view page.
   * 
   * @param viewPage
   *          The view page.
   */
  public void setViewPage(final Integer viewPage)
  {
    super.remove(ContentResourceLocator.VIEW_PAGE_PARAMETER_KEY);
    if (viewPage != null && viewPage >= 0)
    {
      super.add(ContentResourceLocator.VIEW_PAGE_PARAMETER_KEY, viewPage);
    }
  }

  /**
   * Sets the view page.
   * 
   * @param viewPage
   *          The view page.
   */
  public void setViewPage(final String viewPage)
  {
    Integer value = null;
    if (viewPage != null)
    {
      try
      {
        value = Integer.valueOf(viewPage);
      }
      catch (final Throwable t)
      {
        if (ContentResourceLocator.logger.isDebugEnabled())
        {
          ContentResourceLocator.logger.debug("Failure setting view page", t);
        }
      }
    }
    // A string that cannot be parsed becomes null and removes the parameter.
    this.setViewPage(value);
  }

  /**
   * Sets the query for the underlying view.
   * 
   * @param viewQuery
   *          The query for the underlying view.
   */
  public void setViewQuery(final String viewQuery)
  {
    super.remove(ContentResourceLocator.VIEW_QUERY_PARAMETER_KEY);
    if (StringUtils.isNotEmpty(viewQuery))
    {
      super.add(ContentResourceLocator.VIEW_QUERY_PARAMETER_KEY, viewQuery);
    }
  }

  /**
   * Sets the scope of the underlying view.
   * 
   * @param viewScope
   *          The scope of the underlying view.
   */
  public void setViewScope(final String viewScope)
  {
    super.remove(ContentResourceLocator.VIEW_SCOPE_PARAMETER_KEY);
    if (StringUtils.isNotEmpty(viewScope))
    {
      super.add(ContentResourceLocator.VIEW_SCOPE_PARAMETER_KEY, viewScope);
    }
  }

  /**
   * The max width to be used. The width is only used for content retrieval of images.
   * 
   * @param width
   *          The max width to be used in pixels.
   */
  public void setWidth(final Integer width)
  {
    super.remove(ContentResourceLocator.WIDTH_PARAMETER_KEY);
    // Only positive widths are stored. Zero, a negative value or null removes the parameter.
    if (width != null && width > 0)
    {
      super.add(ContentResourceLocator.WIDTH_PARAMETER_KEY, width);
    }
  }

  /**
   * The max width to be used. The width is only used for content retrieval of images.
   * 
   * @param width
   *          The max width to be used in pixels.
   */
  public void setWidth(final String width)
  {
    super.remove(ContentResourceLocator.WIDTH_PARAMETER_KEY);
    try
    {
      if (StringUtils.isNotEmpty(width))
      {
        this.setWidth(Integer.parseInt(width));
      }
    }
    catch (final Throwable t)
    {
      if (ContentResourceLocator.logger.isDebugEnabled())
      {
        ContentResourceLocator.logger.debug("Failure setting width", t);
      }
    }
  }
}
