/*
 * Renders an HTML5 audio element whose source list comes from the AudioUrls held by this
 * component. The inner model rebuilds the markup every time it is read, so setAudioUrls may be
 * called after construction and the next render uses the new set.
 */
package dlab.web.media;

import java.util.Locale;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;

/**
 * Browser-native audio presentation player with support for different media types.
 */
public class AudioPlayer extends Label
{
	private class PlayerModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject()
		{
			return getPlayerHtml(audioUrls, title, getLocale());
		}
	}
	
	private static final long serialVersionUID = 1L;
	
	private AudioUrls audioUrls;
	private String title;

	/**
	 * Emits one source tag per entry, in the set's iteration order; audioUrls must be set before
	 * rendering because the loop reads it directly. Model escaping is off for this label, so
	 * escapeMarkup on the URL and MIME type keeps quotes and angle brackets out of the attribute
	 * values.
	 */
	public static String getPlayerHtml(AudioUrls audioUrls, String title, Locale locale)
	{
		StringBuilder html = new StringBuilder();

		html.append("<audio controls>");
		
		// Add all sources.
		for (AudioUrl audioUrl : audioUrls)
			html.append("<source src=\"" + Strings.escapeMarkup(audioUrl.getUrl()) + "\" type=\"" + Strings.escapeMarkup(audioUrl.getMimeType()) + "\" preload=\"metadata\">");
		
		html.append("</audio>");

		return html.toString();
	}
	
	public AudioPlayer(String id)
	{
		super(id);

		setDefaultModel(new PlayerModel());
		// A placeholder tag is written while the player is hidden, so Ajax updates can show it
		// again later.
		setOutputMarkupPlaceholderTag(true);
		setEscapeModelStrings(false);
	}

	public void setAudioUrls(AudioUrls audio)
	{
		this.audioUrls = audio;
	}
	
	public AudioUrls getAudioUrls()
	{
		return audioUrls;
	}
}
