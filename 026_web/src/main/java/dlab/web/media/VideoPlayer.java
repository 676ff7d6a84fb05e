/*
 * Renders an HTML5 video element whose source list comes from the VideoUrls held by this
 * component. The inner model rebuilds the markup every time it is read, so setVideoUrls may be
 * called after construction and the next render uses the new set.
 */
package dlab.web.media;

import java.util.Locale;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;

/**
 * Browser-native video presentation player with support for different media types.
 */
public class VideoPlayer extends Label
{
	private class PlayerModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject()
		{
			return getPlayerHtml(videoUrls, title, getLocale());
		}
	}
	
	private static final long serialVersionUID = 1L;
	
	private VideoUrls videoUrls;
	private String title;

	/**
	 * Emits one source tag per entry, in the set's iteration order; videoUrls must be set before
	 * rendering because the loop reads it directly. Model escaping is off for this label, so
	 * escapeMarkup on the URL and MIME type keeps quotes and angle brackets out of the attribute
	 * values.
	 */
	public static String getPlayerHtml(VideoUrls videoUrls, String title, Locale locale)
	{
		StringBuilder html = new StringBuilder();

		html.append("<video controls>");
		
		// Add all sources.
		for (VideoUrl videoUrl : videoUrls)
			html.append("<source src=\"" + Strings.escapeMarkup(videoUrl.getUrl()) + "\" type=\"" + Strings.escapeMarkup(videoUrl.getMimeType()) + "\" preload=\"metadata\">");
		
		html.append("</video>");

		return html.toString();
	}
	
	public VideoPlayer(String id)
	{
		super(id);

		setDefaultModel(new PlayerModel());
		// A placeholder tag is written while the player is hidden, so Ajax updates can show it
		// again later.
		setOutputMarkupPlaceholderTag(true);
		setEscapeModelStrings(false);
	}

	public void setVideoUrls(VideoUrls video)
	{
		this.videoUrls = video;
	}
	
	public VideoUrls getVideoUrls()
	{
		return videoUrls;
	}
}
