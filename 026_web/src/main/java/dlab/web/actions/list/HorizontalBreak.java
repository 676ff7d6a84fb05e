/*
 * An action that only marks a break in an action list. It carries no label and no access key:
 * every label and access-key getter and setter throws UnsupportedOperationException, so code that
 * lists actions must not call them on it.
 */
package dlab.web.actions.list;

import dlab.web.actions.AbstractAction;

import org.apache.wicket.model.IModel;

/**
 * This action can break a command list.
 *
 */
public class HorizontalBreak extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public HorizontalBreak() {
	}
	@Override
	public char getAccessKey() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IModel<String> getLabel() {
		throw new UnsupportedOperationException();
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
