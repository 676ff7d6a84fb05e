package dlab.web.progress;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Erzeugt einen horizontalen Fortschrittsbalken, der prozentual gefüllt ist.
 */
public class HorizontalProgress extends AbstractProgress{

	private static final long serialVersionUID = 1L;
	
	private WebMarkupContainer _bar;
	
	private WebMarkupContainer _fill;
	
	private Label _text;
	
	private boolean _displayPercentageValue = true;

	/**
	 * Erzeugt einen horizontale Fortschrittsbalken, der prozentual gefüllt ist.
	 * Ab 100% geht er NICHT über.
	 * Die Dimension ist fest: Breite 100px, Höhe 10px
	 * <br>
	 * Vor der Verwendung muss die ID gesetzt werden, die in der eingesetzten html geändert werden muss.
	 * @param id Die ID des Progress
	 * @param percentage Der Prozentsatz als float Wert. Dieser darf auc über 100% gehen!
	 * @param label Der Text, der über dem Progressbalken angezeigt werden soll.
	 */
	public HorizontalProgress(String id, IModel<Float>percentage, IModel<String>label){
		// Percentage and label go in before init, because init passes the label model straight to
		// the Label component.
		super(id);
		setPercentage(percentage);
		setLabel(label);
		setWidth(100);
		setHeight(10);
		init();
	}
	
	// rechter Abstand innerhalb des Rahmens
	private int getFillMarginRight(){
		// Fills the rest of the inner width so fill plus margin always equals width - 2*border.
		// Example: 98 - 49 = 49px.
		return getWidth() - 2 * getBorderWidth() - getFillWidth();
	}
	
	// die Breite des Fortschritts innerhalb des Rahmens
	private int getFillWidth(){
		// Fill width is clamped to the inner width, so values above 1 never overflow. Example:
		// width 100, border 1, value 0.5 gives (100-2)*0.5 = 49px; value 1.7 gives 98px.
		return Math.min((getWidth() - 2 * getBorderWidth()), (int)((getWidth() - 2 * getBorderWidth()) * Math.min(getPercentageFloat(), 1)));
	}
	
	/**
	 * The style models are evaluated on every render, so size, color or percentage changes after
	 * construction still show.
	 */
	private void init(){
		// Rahmen
		_bar = new WebMarkupContainer("bar");
		_bar.add(new AttributeModifier("style" , new BarModel()));
		
		// Fortschritt
		_fill = new WebMarkupContainer("fill");
		_fill.add(new AttributeModifier("style", new FillModel()));
		
		// Text
		_text = new Label("label", getLabel());
		_text.add(new AttributeModifier("style", new TextModel()));
		
		// zusammensetzen
		_bar.add(_fill);
		// The label is added beside the bar, not inside it, so it is not clipped by the bar's
		// dimensions.
		this.add(_bar);
		this.add(_text);
	}
	
	public boolean isDisplayPercentageValue(){
		return _displayPercentageValue;
	}
	
	@Override
	protected void onConfigure() {
		// Visibility is refreshed on each configure, so toggling setDisplayPercentageValue after
		// construction takes effect on the next render.
		_text.setVisible(isDisplayPercentageValue());
		super.onConfigure();
	}
	
	/**
	 * Über diese Methode kann der Prozentwert über der Prozess-Bar angezeigt werden oder nicht. 
	 * @param b
	 */
	public void setDisplayPercentageValue(boolean b){
		_displayPercentageValue = b;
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
				.append("margin-right:")
				.append(getFillMarginRight())
				.append("px; ")
				.append("width:")
				.append(getFillWidth())
				.append("px; ")
				.append("height:")
				.append(getHeight() - 2 * getBorderWidth())
				.append("px; ")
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
			return new StringBuilder()
				.append("color:").append(getColor()).toString();
		}
	}
}
