package dlab.web.media;

/**
 * Supported video types.
 */
public enum VideoType
{
	MP4,
	M4V,
	OGV,
	WEBMV
}
