/*
 * Set of audio sources holding at most one URL per type, because AudioUrl equality looks only at
 * the type.
 */
package dlab.web.media;

import dlab.util.arg.Arg;

import java.util.HashSet;

/**
 * Collection of audio data for playback.
 */
public class AudioUrls extends HashSet<AudioUrl>
{
	private static final long serialVersionUID = 1L;

	public void add(AudioType type, String url)
	{
		add(new AudioUrl(type, url));
	}
	
	public void add(String type, String url)
	{
		Arg.notNull(type, "type");
		Arg.notNull(url, "url");

		// For example, "mp3" becomes MP3; an unknown name makes Enum.valueOf throw
		// IllegalArgumentException.
		add(new AudioUrl(Enum.valueOf(AudioType.class, type.toUpperCase()), url));
	}
}
