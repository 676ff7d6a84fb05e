/*
 * A VerticalBreak whose getters report no label and a zero access key instead of throwing; every
 * setter still throws UnsupportedOperationException, so it can never be given a label.
 */
package dlab.web.actions.list;

import org.apache.wicket.model.IModel;

/**
 * A {@link VerticalBreak} without a label and without an access key.
 *
 */
public class TransparentVerticalBreak extends VerticalBreak {
	private static final long serialVersionUID = 1L;

	public TransparentVerticalBreak() {
	}
	@Override
	public char getAccessKey() {
		return (char) 0x0;
	}

	@Override
	public IModel<String> getLabel() {
		// Because this is null, VerticalBreak.calculateVisibility always hides the inner label
		// component.
		return null;
	}

	@Override
	public void setAccessKey(char accessKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAccessKey(IModel<String> accessKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setAccessKey(String accessKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLabel(IModel<String> actionLabel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLabel(String actionLabel) {
		throw new UnsupportedOperationException();
	}	
}
