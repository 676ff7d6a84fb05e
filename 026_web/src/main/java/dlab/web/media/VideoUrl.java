/*
 * Holds one video URL together with its type. Equality and the hash code use only the lowercase
 * type name, so a HashSet such as VideoUrls keeps at most one URL per type.
 */
package dlab.web.media;

import dlab.util.arg.Arg;
import dlab.util.mimetype.MimeTypes;

import java.io.Serializable;

/**
 * URL to a single video in a specific media type.
 */
public class VideoUrl implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private VideoType type;
	private String url;
	
	public VideoUrl(VideoType type, String url)
	{
		super();

		setType(type);
		setUrl(url);
	}

	public VideoType getType()
	{
		return type;
	}

	public String getTypeString()
	{
		// For example, WEBMV gives "webmv", which is also the key passed to MimeTypes.
		return getType().name().toLowerCase();
	}

	public void setType(VideoType type)
	{
		Arg.notNull(type, "type");
		
		this.type = type;
	}

	public String getMimeType()
	{
		return MimeTypes.getMediaPlayerMimeType(getTypeString());
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		Arg.notEmpty(url, "url");
		
		this.url = url;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof VideoUrl)
		{
			VideoUrl other = (VideoUrl)obj;
			
			// Two entries of the same type compare equal even when their URLs differ, e.g. two MP4
			// entries with different addresses.
			return getTypeString().equals(other.getTypeString());
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		return getTypeString().hashCode();
	}
}
