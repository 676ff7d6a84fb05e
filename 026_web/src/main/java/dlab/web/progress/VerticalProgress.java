package dlab.web.progress;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Erzeugt einen vertikalen Fortschrittsbalken, der prozentual gefüllt ist.
 */
public class VerticalProgress extends AbstractProgress{

	private static final long serialVersionUID = 1L;
	
	private WebMarkupContainer _bar;
	
	private WebMarkupContainer _fill;
	
	private Label _text;

	/**
	 * Erzeugt einen vertikalen Fortschrittsbalken, der prozentual gefüllt ist.
	 * Ab 100% geht er NICHT über.
	 * Die Dimension ist fest: Breite 12px, Höhe 250px
	 * <br>
	 * Vor der Verwendung muss die ID gesetzt werden, die in der eingesetzten html geändert werden muss.
	 * @param id Die ID des Progress
	 * @param percentage Der Prozentsatz als float Wert. Dieser darf auch über 100% gehen!
	 * @param label Der Text, der über dem Progressbalken angezeigt werden soll.
	 */
	public VerticalProgress(String id, IModel<Float> percentage, IModel<String> label){
		// Percentage and label go in before init, because init hands the label model to the Label
		// component.
		super(id);
		setPercentage(percentage);
		setLabel(label);
		setHeight(250);
		setWidth(12);
		init();
	}
	
	// Die Höhe des Fortschritts innerhalb des Rahmens
	private int getFillHeight(){
		// Fill height is clamped to the inner height, so values above 1 stay inside the frame.
		// Example: height 250, border 1, value 0.4 gives (250-2)*0.4 = 99px.
		return Math.min((getHeight() - 2 * getBorderWidth()), (int)((getHeight() - 2 * getBorderWidth()) * Math.min(getPercentageFloat(), 1)));
	}
	
	// oberer Abstand innerhalb des Rahmens
	private int getFillMarginTop(){
		// The empty space above pushes the fill down so it grows from the bottom. Example: 248 -
		// 99 = 149px.
		return (getHeight() - 2 * getBorderWidth()) - getFillHeight();
	}
	
	/**
	 * The style models are evaluated on every render, so later changes to size, color or
	 * percentage still show.
	 */
	private void init(){
		
		// Rahmen
		_bar = new WebMarkupContainer("bar");
		_bar.add(new AttributeModifier("style" , new BarModel()));
		
		// Fortschritt
		_fill = new WebMarkupContainer("fill");
		_fill.add(new AttributeModifier("style", new FillModel()));
		
		// Text (Label)
		_text = new Label("label", getLabel());
		_text.add(new AttributeModifier("style", new TextModel()));
		
		_bar.add(_fill);
		this.add(_bar);
		this.add(_text);
	}
	
	private class BarModel extends Model<String>{
		
		private static final long serialVersionUID = 1L;
		
		@Override
		public String getObject(){
			return new StringBuilder()
				.append("height:")
				.append(getHeight())
				.append("px; ")
				.append("width:")
				.append(getWidth())
				.append("px; ")
				.append("border-width:")
				.append(getBorderWidth())
				.append("; ")
				.append("border-color:")
				.append(getColor())
				.append("; ")
				.append("background-color: ")
				.append(getBackgroundColor())
				.append("; ")
				.toString();
		}
	}
	
	private class FillModel extends Model<String>{
		
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject(){
			return new StringBuilder()
				.append("margin-top:")
				.append(getFillMarginTop())
				.append("px; ")
				.append("height:").append(getFillHeight()).append("px; ")
				.append(" width:").append(getWidth() - 2 * getBorderWidth()).append("; ")
				.append("background-color:")
				.append(getColor())
				.append(";")
				.toString();
		}
	}
	
	private class TextModel extends Model<String>{

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject(){
			// muss immer sichtbar sein
			int _marginTop = getFillMarginTop();
			if(getHeight() - _marginTop < 20){
				_marginTop = getHeight() - 20;
			}
			
			return new StringBuilder()
				.append("margin-top:")
				.append(_marginTop)
				.append("px; ")
				.append("color: ").append(getColor()).append(";")
				.toString();
		}
	}

}
