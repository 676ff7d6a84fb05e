/*
 * Serves stored content binaries over HTTP through the shared INSTANCE reference. For each
 * request, the resource from getResource turns the page parameters into a ContentResourceLocator.
 * getBinary then fills a ContentResourceRequest from that locator and the session, passes it to
 * the application's content manager, and the loaded binary becomes the response body. A Range
 * header is parsed by parseRange into an inclusive byte span and answered with status 206 and a
 * Content-Range header; without the header the whole data is sent. Missing binaries, data and
 * dates are replaced by empty or current values so a response can still be built.
 */
package dlab.web.content;

import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentResourceRequest;
import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.util.binary.Binary;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.AbstractResource;
import org.apache.wicket.request.resource.ContentDisposition;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;
import org.apache.wicket.util.time.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource reference delivering content binaries, optionally as byte ranges.
 */

public class ContentResourceReference extends ResourceReference
{
  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(ContentResourceReference.class);

  /**
   * Shared reference registered under the name "content"; the constructor is private, so this is
   * the only instance.
   */
  public static final ContentResourceReference INSTANCE = new ContentResourceReference("content");

  private ContentResourceReference(String name)
  {
    super(name);
  }
  
  /**
   * Never returns null, because a failed or empty load yields an empty Binary. Only the resource
   * type "image" asks for IImage. An image is resized only when width or height is positive, and
   * getWidth and getHeight return -1 when unset, so setting just one of them passes -1 for the
   * other.
   */
  public IBinary getBinary(PageParameters parameters)
  {
    IBinary binary = null;
    ContentResourceLocator contentLocator = new ContentResourceLocator(parameters);
    IContentResourceRequest request = new ContentResourceRequest();
    request.setContentId(contentLocator.getContentId());
    request.setContentPath(contentLocator.getContentPath());
    request.setWorkspaceName(contentLocator.getWorkspaceName());
    request.setResourceName(contentLocator.getResourceName());
    request.setUser(DatenlaborSession.get().getUser());
    request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
    request.setUserLocale(DatenlaborSession.get().getLocale());
    if (contentLocator.getResourceType() != null
            && contentLocator.getResourceType().equals(ContentResourceLocator.IMAGE_RESOURCE_TYPE))
    {
      request.setContentClass(IImage.class);
    }
    else
    {
      request.setContentClass(IBinary.class);
    }

    try
    {
      getContentManager().loadContentResourceIgnoreUtilityScope(request);
      binary = request.getContent();
      if (binary != null)
      {
        if (binary instanceof IImage)
        {
          if (contentLocator.getWidth() > 0 || contentLocator.getHeight() > 0)
          {
            ((IImage)binary).setMaxWidthAndHeight(contentLocator.getWidth(), contentLocator.getHeight());
          }
        }
      }
    }
    catch (Exception e)
    {
      // Load failures are swallowed; they are logged, at error level, only when debug logging is
      // enabled, and the caller then gets the empty Binary.
      if (logger.isDebugEnabled())
      {
        logger.error("Content resource could not be loaded, " + TextMessage.message("request", request), e);
      }
    }

    if (binary == null && logger.isDebugEnabled())
    {
      logger.debug("Content resource could not be loaded, " + TextMessage.message("request", request));
    }
    return binary != null ? binary : new Binary();
  }

  private IContentManager<?, ?> getContentManager()
  {
    return DatenlaborApplication.get().getContentManager();
  }

  private byte[] getData(IBinary binary)
  {
    byte[] data = (binary != null) ? binary.getData() : null;
    return data != null ? data : new byte[0];
  }

  private Date getDate(IBinary binary)
  {
    return (binary != null && binary.getUploadDate() != null) ? binary.getUploadDate() : new Date();
  }

  private String getName(IBinary binary)
  {
    return (binary != null) ? binary.getName() : null;
  }

  private String getMimeType(IBinary binary)
  {
    return (binary != null) ? binary.getMimeType() : null;
  }

  @Override
  public IResource getResource()
  {
    AbstractResource resource = new AbstractResource()
    {
      private static final long serialVersionUID = 1L;

      protected ResourceResponse newResourceResponse(final Attributes attributes)
      {
        final IBinary binary = getBinary(attributes.getParameters());
        final byte[] data = getData(binary);
        final int contentLength = data.length;
        // The ETag joins the name, the data length and the upload time in milliseconds; with no
        // upload date, getDate supplies the current time, so the tag then changes on every
        // request.
        final String eTag = getName(binary) + "_" + contentLength + "_" + getDate(binary).getTime();
        final HttpServletRequest httpRequest = (HttpServletRequest)attributes.getRequest().getContainerRequest();
        final Range range = parseRange(httpRequest.getHeader("Range"), contentLength);
        final Integer start = range.start;
        final Integer end = range.end;

        ResourceResponse resourceResponse = new ResourceResponse();

        final byte[] responseData;
        // Only a Range header yields non-null bounds, and both bounds are inclusive: a range of
        // 500-999 on 1000 bytes copies 500 bytes and is reported as "bytes 500-999/1000".
        if (start != null && end != null)
        {
          resourceResponse.setStatusCode(HttpServletResponse.SC_PARTIAL_CONTENT);
          resourceResponse.getHeaders().addHeader("Content-Range",
                  "bytes " + start + "-" + end + "/" + contentLength);
          responseData = Arrays.copyOfRange(data, start, end + 1);
        }
        else
        {
          responseData = data;
        }

        resourceResponse.getHeaders().addHeader("ETag", eTag);
        resourceResponse.getHeaders().addHeader("Accept-Ranges", "bytes");
        resourceResponse.setContentLength(responseData.length);
        resourceResponse.setContentType(getMimeType(binary));
        resourceResponse.setLastModified(Time.valueOf(getDate(binary)));
        resourceResponse.setFileName(getName(binary));
        if (new ContentResourceLocator(attributes.getParameters()).isDownload())
        {
          resourceResponse.setContentDisposition(ContentDisposition.ATTACHMENT);
        }
        else
        {
          resourceResponse.setContentDisposition(ContentDisposition.INLINE);
        }
        // The callback writes the bytes already selected above, so the content length set earlier
        // matches what is sent.
        resourceResponse.setWriteCallback(new WriteCallback()
        {
          @Override
          public void writeData(final Attributes attributes)
          {
            attributes.getResponse().write(responseData);
          }
        });

        return resourceResponse;
      }
    };
    return resource;
  }

  /**
   * Returns null bounds only for a missing or empty header; any header it cannot read falls back
   * to the whole span 0 to length-1, which still gives a 206 response. With length 1000,
   * "bytes=100-" gives 100-999, "bytes=-200" gives 800-999, and "bytes=0-1,5-9" splits into three
   * parts and gives 0-999.
   */
  private Range parseRange(String range, int length)
  {
    if (isEmpty(range))
    {
      return new Range(null, null);
    }

    String[] parts = range.split("=");
    if (parts.length != 1 && !(parts.length == 2 && "bytes".equals(parts[0])))
    {
      return new Range(0, length - 1);
    }

    // Java's split drops a trailing empty string, so "100-" yields one part, which is then padded
    // with an empty end.
    parts = parts[parts.length - 1].split("-");
    if (parts.length == 1)
    {
      parts = new String[] { parts[0], "" };
    }
    if (parts.length != 2)
    {
      return new Range(0, length - 1);
    }

    int start;
    int end;
    try
    {
      if (isEmpty(parts[0]) && isEmpty(parts[1]))
      {
        return new Range(0, length - 1);
      }
      else if (isEmpty(parts[0]))
      {
        start = length - Integer.parseInt(parts[1]);
        end = length - 1;
      }
      else if (isEmpty(parts[1]))
      {
        start = Integer.parseInt(parts[0]);
        end = length - 1;
      }
      else
      {
        start = Integer.parseInt(parts[0]);
        end = Integer.parseInt(parts[1]);
      }
    }
    catch (NumberFormatException e)
    {
      return new Range(0, length - 1);
    }

    // A suffix longer than the data is clamped to start at 0, so "bytes=-5000" on 1000 bytes
    // becomes 0-999; an end past the data is cut to its last byte.
    start = Math.max(start, 0);
    end = Math.min(end, length - 1);
    if (start > end)
    {
      return new Range(0, length - 1);
    }
    return new Range(start, end);
  }

  private boolean isEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  /**
   * Inclusive byte bounds; both null means no range was requested and the whole content is sent.
   */
  private static class Range
  {
    final Integer start;
    final Integer end;

    public Range(final Integer start, final Integer end)
    {
      this.start = start;
      this.end = end;
    }
  }
}
