package dlab.api.content.ocm;

import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.util.binary.IImage;

import java.io.Serializable;

public interface IImageContent extends Serializable
{

	/**
	 * Property key holding the image names.
	 */
	public static final String IMAGE_NAMES_NAME = "imageNames";

	/**
	 * Gets an array of image names contained in this object.
	 * 
	 * @return an array of image names.
	 */
	@IgnoreForHistory
	public String[] getImageNames();

	/**
	 * Gets an array of images contained in this object.
	 * 
	 * @return an array of images.
	 */
	@IgnoreForHistory
	public IImage[] getImages();

	/**
	 * Gets an array of image thumbs contained in this object.
	 * 
	 * @return an array of image thumbs.
	 */
	@IgnoreForHistory
	public IImage[] getImageThumbs();

	/**
	 * Sets the images for this component.
	 * 
	 * @param images An array of images.
	 */
	public void setImages(IImage[] images);

	/**
	 * Sets the image thumbnails for this component.
	 * 
	 * @param imageThumbs An array of image thumbs.
	 */
	public void setImageThumbs(IImage[] imageThumbs);

}
