package dlab.web.upload;

import dlab.api.util.binary.IImage;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Image model
 * 
 */
public class ImageModel extends Model<IImage>
{
	/**
	 * Serial version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Optional inner model.
	 */
	private IModel<IImage> model;

	/**
	 * Default constructor
	 */
	public ImageModel()
	{
		super();
	}

	/**
	 * Constructor, setting the model's initial value.
	 * 
	 * @param image
	 */
	public ImageModel(IImage image)
	{
		super(image);
	}

	/**
	 * Constructor, setting the model in encapsulation mode, making this model an interface between
	 * the given model and other objects working only with this instance.
	 * 
	 * @param model
	 */
	public ImageModel(IModel<IImage> model)
	{
		super();
		this.model = model;
	}

	/**
	 * When wrapping another model, writes go to it so both models show the same image.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setObject(IImage object)
	{
		if (model != null)
			model.setObject(object);
		else
			super.setObject(object);
	}

	/**
	 * @return working object
	 */
	@Override
	public IImage getObject()
	{
		// Reads mirror writes: the wrapped model wins whenever present, the own value is used only
		// without it.
		if (model != null)
			return model.getObject();
		else
			return super.getObject();
	}
}
