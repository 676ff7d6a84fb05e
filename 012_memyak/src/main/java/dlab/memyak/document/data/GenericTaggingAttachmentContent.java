/*
 * Generic content that adds binary attachments, images, image thumbnails and tagging. The info
 * methods turn each attachment or image into a display line of name, upload date and size,
 * formatted for the workspace locale. The name methods list names in array order. Tagging is
 * created on first access and gets the workspace locale on every read.
 */
package dlab.memyak.document.data;

import dlab.api.content.ocm.IAttachmentContent;
import dlab.api.content.ocm.IImageContent;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.content.ITaggingContent;
import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.content.tagging.Tagging;
import dlab.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Provides everything which is needed for binary and tagging handling
 */
public class GenericTaggingAttachmentContent
  extends GenericContent
  implements IImageContent, IAttachmentContent, ITaggingContent
{
   /**
    * Serial id
    */
   private static final long serialVersionUID = 1L;

   /**
    * The attachments
    */
   private IBinary[] attachments;

   /**
    * The images
    */
   private IImage[] images;

   /**
    * The image thumbs
    */
   private IImage[] imageThumbs;

   /**
    * The tagging
    */
   private ITagging tagging;

   /**
    * @return One line per attachment with name, upload date and size
    */
   @IgnoredContent
   public Collection<String> getAttachmentInfo()
   {
      // Always returns a list, empty when no attachments are set, so callers can iterate without a
      // null check.
      Collection<String> attachmentInfo = new ArrayList<String>();

      if (getAttachments() != null)
      {
         // Each entry becomes the name, a space, the formatted upload date, a space, the formatted
         // size and the word Bytes. For example, an attachment named a.txt of size 512 gives
         // a.txt, the date, 512 as formatted for the locale, and Bytes.
         for (IBinary attachment : getAttachments())
         {
            StringBuilder info = new StringBuilder();
            info.append(attachment.getName());
            info.append(" ");

            // A missing upload date is shown as the current time, so the line never shows a null
            // date but can differ between calls.
            if (attachment.getUploadDate() == null)
            {
               info.append(StringUtils.toString(new Date(), getWorkspaceLocale()));
            }
            else
            {
               info.append(StringUtils.toString(attachment.getUploadDate(), getWorkspaceLocale()));
            }

            info.append(" ");
            // The int size is boxed to an Integer before it is formatted with the workspace
            // locale.
            info.append(StringUtils.toString(Integer.valueOf(attachment.getSize()), getWorkspaceLocale()));
            info.append(" Bytes");
            attachmentInfo.add(info.toString());
         }

         return attachmentInfo;
      }
      else
      {
         return attachmentInfo;
      }
   }

   /**
    * @return The names of the attachments, or null if there are none
    */
   public String[] getAttachmentNames()
   {
      // Unlike the info methods, this returns null rather than an empty array when no attachments
      // are set; an empty array gives an empty result.
      if (attachments != null)
      {
         String[] attachmentNames = new String[attachments.length];

         for (int i = 0; i < attachments.length; i++)
         {
            attachmentNames[i] = attachments[i].getName();
         }

         return attachmentNames;
      }
      else
      {
         return null;
      }
   }

   /**
    * @see dlab.api.content.ocm.IAttachmentContent#getAttachments()
    */
   @Override
   public IBinary[] getAttachments()
   {
      return attachments;
   }

   /**
    * @return One line per image with name, upload date and size
    */
   @IgnoredContent
   public Collection<String> getImageInfo()
   {
      Collection<String> imageInfo = new ArrayList<String>();

      // Same line format and empty-list rule as getAttachmentInfo.
      if (getImages() != null)
      {
         for (IImage imageEntry : getImages())
         {
            // Each image must also be an IBinary, since name, upload date and size are read
            // through that type; any other IImage causes a ClassCastException.
            IBinary image = (IBinary) imageEntry;
            StringBuilder info = new StringBuilder();
            info.append(image.getName());
            info.append(" ");

            if (image.getUploadDate() == null)
            {
               info.append(StringUtils.toString(new Date(), getWorkspaceLocale()));
            }
            else
            {
               info.append(StringUtils.toString(image.getUploadDate(), getWorkspaceLocale()));
            }

            info.append(" ");
            info.append(StringUtils.toString(Integer.valueOf(image.getSize()), getWorkspaceLocale()));
            info.append(" Bytes");
            imageInfo.add(info.toString());
         }

         return imageInfo;
      }
      else
      {
         return imageInfo;
      }
   }

   /**
    * @return The names of the images, or null if there are none
    */
   public String[] getImageNames()
   {
      // Returns null when no images are set; names are read through IImage, without the cast used
      // in getImageInfo.
      if (images != null)
      {
         String[] imageNames = new String[images.length];

         for (int i = 0; i < images.length; i++)
         {
            imageNames[i] = images[i].getName();
         }

         return imageNames;
      }
      else
      {
         return null;
      }
   }

   /**
    * @see dlab.api.content.ocm.IImageContent#getImages()
    */
   @Override
   public IImage[] getImages()
   {
      return images;
   }

   /**
    * @return The image thumbs
    */
   public IImage[] getImageThumbs()
   {
      return imageThumbs;
   }

   /**
    * @see dlab.api.memyak.content.ITaggingContent#getTagging()
    */
   @Override
   public ITagging getTagging()
   {
      // Created lazily, so content without stored tagging still returns a usable object.
      if (tagging == null)
      {
         tagging = new Tagging();
      }
      // The locale is reset on every read, so a tagging passed to setTagging also ends up with the
      // workspace locale.
      tagging.setLocale(getWorkspaceLocale());
      return tagging;
   }

   @Override
   public boolean isTaskControlEnabled() {
      // Fixed to true for every content of this type.
      return true;
   }

   /**
    * Sets the attachments
    */
   public void setAttachments(IBinary[] attachments)
   {
      this.attachments = attachments;
   }

   /**
    * Sets the images
    */
   public void setImages(IImage[] images)
   {
      this.images = images;
   }

   /**
    * Sets the imageThumbs
    *
    * @param imageThumbs
    *           The imageThumbs to set.
    */
   public void setImageThumbs(IImage[] imageThumbs)
   {
      this.imageThumbs = imageThumbs;
   }

   /**
    * @see dlab.api.memyak.content.ITaggingContent#setTagging(dlab.api.content.tagging.ITagging)
    */
   @Override
   public void setTagging(ITagging tagging)
   {
      this.tagging = tagging;
   }
}
