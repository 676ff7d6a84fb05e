/*
 * Shows a link to the "#binaryCollector" anchor, labelled by how many binaries the panel's
 * BinaryArrayModel holds. The panel's default model is that array. getBinaryCount reads the array
 * on each call, LabelModel picks a resource key from the count, and onBeforeRender hides the link
 * while the count is zero.
 */
package dlab.web.binary;

import dlab.api.util.binary.IBinary;
import dlab.web.upload.BinaryArrayModel;

import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;

public class BinaryIndicator extends Panel
{
  private static final long serialVersionUID = 1L;

  private ExternalLink indicatorAnchor;

  private class HrefModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public String getObject()
    {
      return "#binaryCollector";
    }
  }

  private class LabelModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public String getObject()
    {
      // Evaluated on every render: more than one binary uses the plural key, exactly one the
      // singular key, and otherwise the none key. The panel is passed as the model so the strings
      // can draw on its properties, such as the binary count.
      if (getBinaryCount() > 1) {
        return getString("binaryMultipleIndicatorLabel", new Model<BinaryIndicator>(BinaryIndicator.this));
      }
      else if (getBinaryCount() == 1) {
        return getString("binaryIndicatorLabel", new Model<BinaryIndicator>(BinaryIndicator.this));
      }
      else {
        return getString("binaryNoneIndicatorLabel", new Model<BinaryIndicator>(BinaryIndicator.this));
      }
    }
  }

  /**
   * Constructor
   */
  public BinaryIndicator(String id, BinaryArrayModel binaries)
  {
    super(id, binaries);
    add(indicatorAnchor = new ExternalLink("binaryIndicatorAnchor", new HrefModel(), new LabelModel()));
  }

  public IBinary[] getModelObject()
  {
    return (IBinary[]) getDefaultModelObject();
  }

  public int getBinaryCount()
  {
    // A null array counts as 0, so an empty model hides the link instead of failing.
    return (this.getModelObject() != null) ? this.getModelObject().length : 0;
  }

  @Override
  protected void onBeforeRender()
  {
    this.indicatorAnchor.setVisibilityAllowed(getBinaryCount() > 0);
    super.onBeforeRender();
  }
}
