/*
 * Serves a binary like BinaryResource, but always with inline disposition, and can either hold its
 * own model or wrap another BinaryResource. getBinary prefers the wrapped resource, so the
 * inherited getData also reads that resource's binary. Both setBinary overrides drop the wrapped
 * resource so that the newly set binary takes over.
 */
package dlab.web.binary;

import dlab.api.util.binary.IBinary;
import dlab.util.arg.Arg;

import org.apache.wicket.model.IModel;
import org.apache.wicket.request.resource.AbstractResource;
import org.apache.wicket.request.resource.ContentDisposition;
import org.apache.wicket.request.resource.IResource;

public class InlineBinaryResource extends BinaryResource
{
  private static final long serialVersionUID = 1L;

  private BinaryResource resource;

  /**
   * Constructor
   */
  public InlineBinaryResource(BinaryResource resource)
  {
    // Uses the no-argument superclass constructor, so this instance has no model of its own and
    // depends entirely on the wrapped resource.
    Arg.notNull(resource, "resource");
    this.resource = resource;
  }

  /**
   * Constructor
   */
  public InlineBinaryResource(IBinary binary)
  {
    super(binary);
  }

  /**
   * Constructor
   */
  public InlineBinaryResource(IModel<? extends IBinary> binary)
  {
    super(binary);
  }

  @Override
  public IBinary getBinary()
  {
    // Looked up on each call, so later changes to the wrapped resource's binary show up in the
    // next response.
    if (resource != null) {
      return resource.getBinary();
    }
    else {
      return super.getBinary();
    }
  }

  @Override
  protected ResourceResponse newResourceResponse(Attributes attributes)
  {
    AbstractResource.ResourceResponse response = new AbstractResource.ResourceResponse();
    response.setContentType(getBinary().getMimeType());
    response.setLastModified(null);

    final byte[] data = getData(attributes);
    Arg.notNull(data, "data");
    response.setContentLength(data.length);

    if (response.dataNeedsToBeWritten(attributes))
    {
      // The name is still passed as the file name, but unlike the parent the disposition stays
      // inline, so the browser is not told to download it.
      if (getBinary().getName() != null) {
        response.setFileName(getBinary().getName());
      }
      response.setContentDisposition(ContentDisposition.INLINE);

      response.setWriteCallback(new AbstractResource.WriteCallback() {
        @Override
        public void writeData(IResource.Attributes attributes)
        {
          attributes.getResponse().write(data);
        }
      });

      configureResponse(response, attributes);
    }

    return response;
  }

  @Override
  public void setBinary(IBinary binary)
  {
    // Cleared first, because getBinary would otherwise keep returning the wrapped resource's
    // binary and ignore the one being set.
    this.resource = null;
    super.setBinary(binary);
  }

  @Override
  public void setBinary(IModel<? extends IBinary> binary)
  {
    this.resource = null;
    super.setBinary(binary);
  }
}
