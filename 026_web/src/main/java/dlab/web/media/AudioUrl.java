/*
 * Holds one audio URL together with its type. Equality and the hash code use only the lowercase
 * type name, so a HashSet such as AudioUrls keeps at most one URL per type.
 */
package dlab.web.media;

import dlab.util.arg.Arg;
import dlab.util.mimetype.MimeTypes;

import java.io.Serializable;

/**
 * Reference to an audio resource URL. Used by the audio player.
 */
public class AudioUrl implements Serializable
{
	private static final long serialVersionUID = 1L;

	private AudioType type;
	private String url;

	public AudioUrl(AudioType type, String url)
	{
		super();
		
		setType(type);
		setUrl(url);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof AudioUrl)
		{
			AudioUrl other = (AudioUrl)obj;
			
			// Two entries of the same type compare equal even when their URLs differ, e.g. two MP3
			// entries with different addresses.
			return getTypeString().equals(other.getTypeString());
		}
		
		return false;
	}
	
	public String getMimeType()
	{
		return MimeTypes.getMediaPlayerMimeType(getTypeString());
	}

	public AudioType getType()
	{
		return type;
	}

	public String getTypeString()
	{
		// For example, M4A gives "m4a", which is also the key passed to MimeTypes.
		return getType().name().toLowerCase();
	}

	public String getUrl()
	{
		return url;
	}

	@Override
	public int hashCode()
	{
		return getTypeString().hashCode();
	}

	public void setType(AudioType type)
	{
		Arg.notNull(type, "type");
		
		this.type = type;
	}

	public void setUrl(String url)
	{
		Arg.notEmpty(url, "url");

		this.url = url;
	}
}
