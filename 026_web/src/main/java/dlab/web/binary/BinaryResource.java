/*
 * Serves the bytes of an IBinary as downloadable or inline content. The binary sits in a
 * replaceable model, and newResourceResponse reads its type, name and bytes through getBinary on
 * each request. The bytes are written through a callback, and getData is the hook a subclass can
 * override to supply other bytes.
 */
package dlab.web.binary;

import dlab.api.util.binary.IBinary;
import dlab.util.arg.Arg;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.AbstractResource;
import org.apache.wicket.request.resource.ByteArrayResource;
import org.apache.wicket.request.resource.ContentDisposition;
import org.apache.wicket.request.resource.IResource;

public class BinaryResource extends ByteArrayResource
{
  private static final long serialVersionUID = 1L;

  private IModel<? extends IBinary> binary;

  /**
   * Constructor
   */
  public BinaryResource()
  {
    // Leaves the model null, so setBinary must be called before getBinary or a response is built.
    super(null);
  }

  /**
   * Constructor
   */
  public BinaryResource(IBinary binary)
  {
    super(null);
    Arg.notNull(binary, "binary");
    this.binary = new Model<IBinary>(binary);
  }

  /**
   * Constructor
   */
  public BinaryResource(IModel<? extends IBinary> binary)
  {
    super(null);
    Arg.notNull(binary, "binary");
    this.binary = binary;
  }

  public IBinary getBinary()
  {
    return (IBinary) binary.getObject();
  }

  public IModel<? extends IBinary> getModel()
  {
    return binary;
  }

  public void setBinary(IBinary binary)
  {
    this.binary = new Model<IBinary>(binary);
  }

  public void setBinary(IModel<? extends IBinary> binary)
  {
    this.binary = binary;
  }

  @Override
  protected AbstractResource.ResourceResponse newResourceResponse(IResource.Attributes attributes)
  {
    AbstractResource.ResourceResponse response = new AbstractResource.ResourceResponse();
    response.setContentType(getBinary().getMimeType());
    response.setLastModified(null);

    // The bytes are fetched once and captured by the write callback, so the announced content
    // length and the written body come from the same array.
    final byte[] data = getData(attributes);
    Arg.notNull(data, "data");
    response.setContentLength(data.length);

    if (response.dataNeedsToBeWritten(attributes))
    {
      // A named binary is sent as an attachment under that file name; without a name it is sent
      // inline.
      if (getBinary().getName() != null) {
        response.setFileName(getBinary().getName());
        response.setContentDisposition(ContentDisposition.ATTACHMENT);
      }
      else {
        response.setContentDisposition(ContentDisposition.INLINE);
      }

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

  protected byte[] getData(IResource.Attributes attributes)
  {
    byte[] _data = getBinary().getData();
    // A binary without data is served as an empty body with content length 0.
    return (_data != null) ? _data : "".getBytes();
  }
}
