package dlab.web.upload;

import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.util.array.ArrayUtils;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Binary list model
 * 
 */
public class BinaryArrayModel extends Model<IBinary[]>
{
	/**
	 * Serial version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Optional inner model.
	 */
	private IModel<IBinary[]> model;

	/**
	 * Default constructor
	 */
	public BinaryArrayModel()
	{
		super();
	}

	/**
	 * Constructor, setting the model's initial value.
	 * 
	 * @param image
	 */
	public BinaryArrayModel(IImage[] image)
	{
		super(image);
	}

	/**
	 * Constructor, setting the model in encapsulation mode, making this model an interface between
	 * the given model and other objects working only with this instance.
	 * 
	 * @param model
	 */
	public BinaryArrayModel(IModel<IBinary[]> model)
	{
		super();
		this.model = model;
	}

	/**
	 * Adds binary.
	 * 
	 * @param binary
	 */
	public void add(IBinary binary)
	{
		// With no array yet, a one-element array is created instead of appending, so the first add
		// never works on null.
		if (getObject() != null)
		{
			setObject(ArrayUtils.add(getObject(), binary));
		}
		else
		{
			setObject(ArrayUtils.concatToNew(new IBinary[] { binary }));
		}
	}

	/**
	 * @return working value
	 */
	@Override
	public IBinary[] getObject()
	{
		// In encapsulation mode every read goes to the inner model and the value held by this
		// model is ignored.
		if (model != null)
			return model.getObject();
		else
			return super.getObject();
	}

	/**
	 * Sets current list of binaries
	 * 
	 * @param object
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setObject(IBinary[] object)
	{
		// Writes follow the same rule as reads, so an inner model and this model's own value never
		// both hold the current array.
		if (model != null)
			model.setObject(object);
		else
			super.setObject(object);
	}
}
