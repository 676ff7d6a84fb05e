/*
 * Binary that is also an image. It exposes width, height, format and a buffered image, limits size
 * through a maximum width and height, checks format names against an allowed list and returns
 * images scaled down by width, by height or by both.
 */
package dlab.api.util.binary;

import java.awt.image.BufferedImage;

public interface IImage extends IBinary
{
	public String[] getAllowedGraphicFormats();

	String getFormat();

	int getHeight();

	BufferedImage getImage();

	int getMaxHeight();

	int getMaxWidth();

	IImage getScaleDown(int maxWidth, int maxHeight);

	IImage getScaleDownToHeight(int maxHeight);

	IImage getScaleDownToWidth(int maxWidth);

	int getWidth();

	boolean isAllowedFormat(String formatName);

	void setFormat(String format);

	void setImage(BufferedImage bufferedImage);

	void setImage(IImage image);

	void setMaxHeight(int maxHeight);

	void setMaxWidth(int maxWidth);

	void setMaxWidthAndHeight(int maxWidth, int maxHeight);
}
