package dlab.web.upload;

import dlab.api.util.binary.IBinary;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Binary model
 * 
 */
public class BinaryModel extends Model<IBinary>
{
	/**
	 * Serial version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Optional inner model.
	 */
	IModel<IBinary> model;

	/**
	 * Default constructor
	 */
	public BinaryModel()
	{
		super();
	}

	/**
	 * Constructor, setting the model's initial value.
	 * 
	 * @param image
	 */
	public BinaryModel(IBinary image)
	{
		super(image);
	}

	/**
	 * Constructor, setting the model in encapsulation mode, making this model an interface between
	 * the given model and other objects working only with this instance.
	 * 
	 * @param model
	 */
	public BinaryModel(IModel<IBinary> model)
	{
		super();
		this.model = model;
	}

	/**
	 * When wrapping another model, writes go to it so callers of this model and of the wrapped one
	 * see the same binary.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setObject(IBinary object)
	{
		if (model != null)
			model.setObject(object);
		else
			super.setObject(object);
	}

	/**
	 * @return working value
	 */
	@Override
	public IBinary getObject()
	{
		// Reads mirror writes: the wrapped model wins whenever present, the own value is used only
		// without it.
		if (model != null)
			return model.getObject();
		else
			return super.getObject();
	}
}
