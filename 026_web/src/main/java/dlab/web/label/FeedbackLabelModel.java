package dlab.web.label;

import org.apache.wicket.model.IModel;

/**
 * A label model class that transforms the original label.
 * The transformation covers the removing of trailing colons.
 *
 */

public class FeedbackLabelModel implements IModel<String> {

	/** The default serialization ID. */
	private static final long serialVersionUID = 1L;

	/** the label model */
	private IModel<String> label;

	/**
	 * Constructor.
	 * 
	 * @param label the model of the label
	 */
	public FeedbackLabelModel(IModel<String> label) {
		// A null label would only fail later in detach or getObject, so it is rejected here.
		if (label == null) {
			throw new IllegalArgumentException("The model of " + getClass().getName() + " may never be null.");
		}
		this.label = label;
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.model.IDetachable#detach()
	 */
	@Override
	public void detach() {
		label.detach();
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.model.IModel#getObject()
	 */
	@Override
	public String getObject() {
		String object = label.getObject();
		if (object != null) {
			object = object.trim();
			// Only one trailing colon is dropped after trimming: " Name: " becomes "Name", "a::"
			// becomes "a:".
			final int index = object.lastIndexOf(':');
			if (index >= 0 && index == (object.length() - 1))
				object = object.substring(0, index);
		}
		return object;
	}

	/* (non-Javadoc)
	 * @see org.apache.wicket.model.IModel#setObject(java.lang.Object)
	 */
	@Override
	public void setObject(String label) {
		// The raw value is written to the wrapped model; the trimming applies on read only.
		this.label.setObject(label);
	}
}
