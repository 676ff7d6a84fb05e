package dlab.web.media;

/**
 * Supported audio types.
 */
public enum AudioType
{
	M4A,
	OGA,
	MP3,
	WEBMA,
	WAV
}
