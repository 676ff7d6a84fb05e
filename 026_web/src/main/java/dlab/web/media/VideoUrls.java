/*
 * Set of video sources holding at most one URL per type, because VideoUrl equality looks only at
 * the type.
 */
package dlab.web.media;

import dlab.util.arg.Arg;

import java.util.HashSet;

/**
 * Collection of video data for playback.
 */
public class VideoUrls extends HashSet<VideoUrl>
{
	private static final long serialVersionUID = 1L;

	public void add(VideoType type, String url)
	{
		add(new VideoUrl(type, url));
	}
	
	public void add(String type, String url)
	{
		Arg.notNull(type, "type");
		Arg.notNull(url, "url");
		
		// For example, "ogv" becomes OGV; an unknown name makes Enum.valueOf throw
		// IllegalArgumentException.
		add(new VideoUrl(Enum.valueOf(VideoType.class, type.toUpperCase()), url));
	}
}
