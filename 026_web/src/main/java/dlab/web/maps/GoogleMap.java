package dlab.web.maps;

import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.uid.UID;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderJavaScriptContribution;

import java.util.Locale;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Component for embedding Google Maps on a web page.
 */
public class GoogleMap extends Label
{
	/**
	 * The map HTML is rebuilt on every render from the current address, so a changed address model
	 * shows up without recreating the component.
	 */
	private class MapModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;
		
		private IModel<String> address;
		
		public MapModel(IModel<String> address)
		{
			super();
			this.address = address;
		}
		
		@Override
		public String getObject()
		{
			// Uses the outer component's generated id, not the Wicket id, so every map on a page
			// gets distinct element ids.
			return createMapHtml(id, address.getObject(), getLocale());
		}
	}
	
	private static boolean sensor = false;								// Sensor value, see Google API

	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Adds the necessary header contributions for Google Maps to the page.
	 */
	public static void addHeaderContributions(Component component)
	{
		// The sensor flag is static, so setSensor changes the URL for every map in the
		// application.
		String googleUrl = "https://maps.googleapis.com/maps/api/js?sensor=" + isSensor();
		
	    String googleKey = getKey();
	    
	    // The key parameter is appended only when one is configured; without it the script URL
	    // carries just the sensor flag.
	    if (StringUtils.isNotEmpty(googleKey))
	    	googleUrl += "&key=" + googleKey;

		// Load the necessary Google Javascript.
		component.add(new HeaderJavaScriptContribution(googleUrl, "googlemaps"));
	}

	/**
	 * Create the HTML for the Google Maps call, should be called within a model for the Component.
	 */
	public static String createMapHtml(String id, String address, Locale locale)
	{
		StringBuilder map = new StringBuilder();

		// The address is placed inside single-quoted JavaScript strings
		String jsAddress = escapeJavaScript(address);

		// Setup div for display of map
		map.append("<div><div class=\"gmap\" id=\"" + id + "\" style=\"display:none;\"></div>");
		// Element ids are derived from id by appending "google" and "link"; the script below looks
		// them up by the same suffixes.
		map.append("<div class=\"gogoogle\" id=\"" + id + "google\" style=\"display:none;\">" +
				"<a id=\"" + id + "link\" href=\"#\" target=\"_blank\">" + PropertyResource.getString(GoogleMap.class, locale, "goGoogle") + "</a></div></div>");

		// Javascript function called after page loading
		map.append("<script>");
		// The immediately invoked function keeps geocoder inside its own scope; map and marker are
		// assigned without var and end up global.
		map.append("(function(){");
		map.append("var geocoder = new google.maps.Geocoder();");

		// Generate address code ...
		map.append("geocoder.geocode({ address: '" + jsAddress + "'}, function(results, status) {");
		// Both blocks start hidden; they are shown only after a successful geocode, so a failed
		// lookup never shows an empty map frame.
		map.append("if (status == google.maps.GeocoderStatus.OK) {");
		// Make components visible
		map.append("document.getElementById('" + id + "').style.display = 'block';");
		map.append("document.getElementById('" + id + "google').style.display = 'block';");
		map.append("document.getElementById('" + id + "link').href='http://maps.google.com/?q=' + '" + jsAddress + "';");
		// Only the first geocoder result is used when an address matches several places.
		map.append("var latlng = results[0].geometry.location;");
		// Build the map
		map.append("map = new google.maps.Map(document.getElementById('" + id + "'), { center: latlng, zoom:10, mapTypeId: google.maps.MapTypeId.ROADMAP, " +
				"styles: " + getStyles() + ", " +
				"mapTypeControl: false " +
				"});");
		map.append("marker = new google.maps.Marker({ map: map, position: latlng, title: '" + jsAddress + "'});");

		// ... OR let component disappear
		map.append("} else {");
		map.append("document.getElementById('" + id + "').style.display = 'none';");
		map.append("document.getElementById('" + id + "google').style.display = 'none';");
		map.append("}});");
		map.append("})();</script>");

		// Removes line breaks from the assembled markup, so it is emitted as one line.
		return StringUtils.trimCrLf(map.toString());
	}

	/**
	 * Escape a value for use inside a single-quoted JavaScript string within a script block.
	 */
	private static String escapeJavaScript(String value)
	{
		if (value == null)
			return null;

		StringBuilder escaped = new StringBuilder(value.length());

		for (char c : value.toCharArray())
		{
			// Quotes and backslashes are escaped so the value cannot end the single-quoted string.
			// Angle brackets become hex escapes so a value such as "</script>" cannot close the
			// script block.
			switch (c)
			{
				case '\\':
					escaped.append("\\\\");
					break;
				case '\'':
					escaped.append("\\'");
					break;
				case '"':
					escaped.append("\\\"");
					break;
				case '<':
					escaped.append("\\x3c");
					break;
				case '>':
					escaped.append("\\x3e");
					break;
				case '\r':
					escaped.append("\\r");
					break;
				case '\n':
					escaped.append("\\n");
					break;
				default:
					escaped.append(c);
			}
		}

		return escaped.toString();
	}

	private static String getKey()
	{
		return DatenlaborApplication.get().getApplicationConfig().getGoogleMapsAPIKey();
	}

	/**
	 * Get JSON-ish definition of Google Maps styles (for enhanced usability of default map presentation)
	 */
	public static String getStyles()
	{
		return "[" +
				"{featureType: 'water', stylers: [{color: '#3c98f9'}, {visibility: 'on'}]}, " +
				"{featureType: 'landscape', stylers: [{color: '#eeeeee'}]}, " +
				"{featureType: 'road', stylers: [{saturation: -100}, {lightness: 45}]}," +
				"{featureType: 'road.highway', stylers: [{visibility: 'simplified'}]}," +
				"{featureType: 'road.arterial', elementType: 'labels.icon', stylers: [{visibility: 'off'}]}," +
				"{featureType: 'administrative', elementType: 'labels.text.fill', stylers: [{color: '#343434'}]}," +
				"{featureType: 'transit', stylers: [{visibility: 'off'}]}," +
				"{featureType: 'poi',stylers: [{visibility: 'off'}]}" +
				"]";
	}

	/**
	 * Sensor flag passed to the Google Maps API URL.
	 */
	public static boolean isSensor()
	{
		return sensor;
	}

	/**
	 * Sensor flag passed to the Google Maps API URL.
	 */
	public static void setSensor(boolean sensor)
	{
		GoogleMap.sensor = sensor;
	}

	private String id = UID.createUid();

	public GoogleMap(String id, IModel<String> address)
	{
		super(id);

		// The model yields raw HTML and script, so escaping must stay off or the map renders as
		// text.
		setEscapeModelStrings(false);

		setDefaultModel(new MapModel(address));
	}

	@Override
	protected void onInitialize()
	{
		// The script is attached to the page rather than to this label, so it loads even though
		// the label output is plain markup.
		addHeaderContributions(getPage());

		super.onInitialize();
	}
}
