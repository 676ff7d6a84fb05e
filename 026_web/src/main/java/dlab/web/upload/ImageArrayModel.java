package dlab.web.upload;

import dlab.api.util.binary.IImage;
import dlab.util.array.ArrayUtils;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * {@link IImage} list model
 * 
 */
public class ImageArrayModel extends Model<IImage[]>
{
	/**
	 * Serial version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Optional inner model.
	 */
	private IModel<IImage[]> model;

	/**
	 * Default constructor
	 */
	public ImageArrayModel()
	{
		super();
	}

	/**
	 * Constructor, setting the model's initial value.
	 * 
	 * @param image
	 */
	public ImageArrayModel(IImage[] image)
	{
		super(image);
	}

	/**
	 * Constructor, setting the model in encapsulation mode, making this model an interface between
	 * the given model and other objects working only with this instance.
	 * 
	 * @param model
	 */
	public ImageArrayModel(IModel<IImage[]> model)
	{
		super();
		this.model = model;
	}

	/**
	 * Adds image.
	 * 
	 * @param image
	 */
	public void add(IImage image)
	{
		// With no array yet, a one-element array is created so the first image never works on
		// null.
		if (getObject() != null)
		{
			setObject(ArrayUtils.add(getObject(), image));
		}
		else
		{
			setObject(ArrayUtils.concatToNew(new IImage[] { image }));
		}
	}

	/**
	 * In encapsulation mode writes go to the inner model, keeping it the only holder of the
	 * current array.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setObject(IImage[] object)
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
	public IImage[] getObject()
	{
		// Reads take the inner model whenever present and ignore this model's own value.
		if (model != null)
			return model.getObject();
		else
			return super.getObject();
	}
}
