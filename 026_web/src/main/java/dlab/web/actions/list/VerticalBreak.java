/*
 * An action shown as a break line in an action list, optionally with a text. The text lives in
 * labelModel, and the inner Label component reads it through LabelModel on each render, so later
 * setLabel calls take effect without replacing the component. Calculating visibility hides that
 * Label whenever getLabel returns null. The access-key methods all throw
 * UnsupportedOperationException, and ActionPanel lays out these actions as a full-width block.
 */
package dlab.web.actions.list;

import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * This action can break a command list.
 *
 */
public class VerticalBreak extends AbstractAction {
	/**
	 * Nested class that maps a label model to a String model.
	 */
	private class LabelModel extends Model<String>{
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Delegates to whatever model is currently set; with no label it yields null.
			if(labelModel != null){
				return labelModel.getObject();
			}
			return null;
		}
	}
	
	private static final long serialVersionUID = 1L;

	private IModel<String> labelModel;
	
	private Label label;
	
	public VerticalBreak() {
		init();
	}
	
	public VerticalBreak(IModel<String> label) {
		Arg.notNull(label, "label");
		
		setLabel(label);
		
		init();
	}
	
	public VerticalBreak(String label) {
		Arg.notNull(label, "label");
		
		setLabel(label);
		
		init();
	}
	
	@Override
	public boolean calculateVisibility() {
		// Uses getLabel rather than the field, so a subclass that overrides getLabel controls
		// whether the text is shown.
		label.setVisibilityAllowed(getLabel() != null);
		return super.calculateVisibility();
	}
	
	@Override
	public char getAccessKey() {
		throw new UnsupportedOperationException(); 
	}

	@Override
	public IModel<String> getLabel() {
		return labelModel;
	}

	private void init() {
		add(label = new Label("label", new LabelModel()));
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
		labelModel = actionLabel;
	}

	@Override
	public void setLabel(String actionLabel) {
		if(actionLabel == null){
			// A null text clears the label, which makes calculateVisibility hide the inner Label.
			labelModel = null;
		}else{
			labelModel = new Model<String>(actionLabel);
		}
	}	
}
