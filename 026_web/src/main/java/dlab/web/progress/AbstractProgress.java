/*
 * Holds the settings that a progress panel needs to draw itself: pixel height and width, fill and
 * background colors, border width, and models for the fill fraction and the label text. Defaults
 * are a blue fill, a transparent background and a 1-pixel border. Height and width stay 0 until
 * set. The setters for the percentage and label models pass their argument through Arg.notNull.
 */
package dlab.web.progress;

import dlab.util.arg.Arg;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public abstract class AbstractProgress extends Panel{
	
	private static final long serialVersionUID = 1L;
	
	private int _height;
	
	private int _width;
	
	private String _color = "#3c98f9";
	
	private String _backgroundColor = "transparent";
	
	private int _borderWidth = 1;
	
	private IModel<Float> _percentage;
	
	private IModel<String> _label;
	
	public AbstractProgress(String id){
		super(id);
	}

	public String getBackgroundColor(){
		return _backgroundColor;
	}
	
	public int getBorderWidth(){
		return _borderWidth;
	}
	
	public String getColor(){
		return _color;
	}
	
	public int getHeight(){
		return _height;
	}
	
	public IModel<String> getLabel(){
		return _label;
	}
	
	public IModel<Float> getPercentage(){
		// The percentage field starts unset, so this getter checks it with Arg.notNull before
		// handing it out.
		Arg.notNull(_percentage, "percentage");
		return _percentage;
	}
	
	/**
	 * Liefert den Wert des Fortschritts. Er wird dazu in einen Float umgewandelt.
	 * Ist der Wert null, wird 0 zurückgegeben.
	 * @return Der Wert des Fortschritts
	 */
	public float getPercentageFloat(){
		Float percent = getPercentage().getObject();
		// A model that holds null yields 0, so an empty model draws an empty bar; without this,
		// unboxing the null would throw a NullPointerException.
		return percent == null ? 0f : percent;
	}
	
	public int getWidth(){
		return _width;
	}
	
	public void setBackgroundColor(String color){
		_backgroundColor = color;
	}
	
	public void setBorderWidth(int width){
		_borderWidth = width;
	}
	
	public void setColor(String color){
		_color = color;
	}
	
	public void setHeight(int height){
		_height = height;
	}
	
	public void setLabel(IModel<String> label){
		Arg.notNull(label, "label");
		_label = label;
	}
	
	public void setPercentage(IModel<Float> percent){
		Arg.notNull(percent, "percentage");
		_percentage = percent;
	}
	
	public void setWidth(int width){
		_width = width;
	}

}
