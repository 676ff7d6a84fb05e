/*
 * Adds pixel dimensions, an output format and optional maximum bounds to the lazily loaded binary.
 * Each path that stores bytes (setData, setStream and setImage) runs scale. Scale decodes the
 * image and, when a positive bound is exceeded, downscales and re-encodes it in the current
 * format. Width and height are filled from a decoded image after load or when an image is set. The
 * format is derived from the MIME type, so changing the format rewrites the MIME type.
 */
package dlab.content.binary;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.binary.IOnDemandLoadingImage;
import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.util.arg.Arg;
import dlab.util.binary.Image;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.awt.image.BufferedImage;
import java.io.InputStream;

public class OnDemandLoadingImage extends OnDemandLoadingBinary implements IOnDemandLoadingImage
{
   private static final long serialVersionUID = 1L;

   /**
    * height and width stay 0 until known; maxWidth and maxHeight count as bounds only when
    * positive.
    */
   private int height;
   private int maxHeight;
   private int maxWidth;
   private int width;


   public OnDemandLoadingImage(IRepositoryResolver<?, ?> repositoryResolver)
   {
      super(repositoryResolver);
   }


   private void detectDimensions(BufferedImage image)
   {
      if (image != null)
      {
         width = image.getWidth();
         height = image.getHeight();
      }
      else
      {
         width = 0;
         height = 0;
      }
   }


   @Override
   public String[] getAllowedGraphicFormats()
   {
      return Image.ALLOWED_FORMATS;
   }


   @Override
   public String getFormat()
   {
      if (getMimeType() != null)
      {
         String _upperMime = getMimeType().toUpperCase();
         // The first allowed format contained in the upper-cased MIME type wins, in array order;
         // with no match or no MIME type the result is JPEG. If the list holds PNG, image/png
         // becomes IMAGE/PNG and yields PNG.
         for (String _format : getAllowedGraphicFormats())
         {
            if (_upperMime.contains(_format))
            {
               return _format;
            }
         }
         return "JPEG";
      }
      return "JPEG";
   }


   @Override
   public int getHeight()
   {
      if (height == 0 && !isBinaryLoaded())
      {
         load();
      }
      return height;
   }


   @Override
   public BufferedImage getImage()
   {
      return Image.getImage(getData());
   }


   @Override
   public int getMaxHeight()
   {
      return this.maxHeight;
   }


   @Override
   public int getMaxWidth()
   {
      return this.maxWidth;
   }


   @Override
   public IImage getScaleDown(int maxWidth, int maxHeight)
   {
      // Uses this image as the source; the two single-side variants pass -1 for the side they
      // leave open.
      return Image.scaleDown(this, maxWidth, maxHeight);
   }


   @Override
   public IImage getScaleDownToHeight(int maxHeight)
   {
      return getScaleDown(-1, maxHeight);
   }


   @Override
   public IImage getScaleDownToWidth(int maxWidth)
   {
      return getScaleDown(maxWidth, -1);
   }


   @Override
   public int getWidth()
   {
      if (width == 0 && !isBinaryLoaded())
      {
         load();
      }
      return width;
   }


   @Override
   public boolean isAllowedFormat(String format)
   {
      return Image.isAllowed(format);
   }


   @Override
   public void load()
   {
      super.load();
      // Decodes only bytes actually held: after a failed load or in a deserialized copy, no image
      // is decoded and the dimensions keep their values.
      BufferedImage _image = isBinaryLoaded() && !isDeserialized() ? getImage() : null;
      if (_image != null)
      {
         height = _image.getHeight();
         width = _image.getWidth();
      }
   }


   private void scale()
   {
      // hasData is true for an unloaded image, so setting a bound before the bytes are present
      // fetches and decodes them here.
      if ((getMaxWidth() > 0 || getMaxHeight() > 0) && hasData())
      {
         BufferedImage _image = getImage();
         if (_image != null)
         {
            // A limit of 0 or -1 on one side leaves that side unconstrained; Image.scaleDown
            // decides how that side is treated.
            if ((getMaxWidth() > 0 && _image.getWidth() > getMaxWidth())
               || (getMaxHeight() > 0 && _image.getHeight() > getMaxHeight()))
            {
               // An 800 by 600 image with maxWidth 400 and maxHeight 0 is scaled, while a 300 by
               // 200 image is left as is; the new bytes pass through setData, which runs scale
               // again on them.
               _image = Image.scaleDown(_image, getMaxWidth(), getMaxHeight());
               detectDimensions(_image);
               setData(Image.getByteArray(_image, getFormat()));
            }
         }
      }
   }


   @Override
   public void setBinary(IBinary binary)
   {
      Arg.notNull(binary, "binary");
      // The MIME type is passed to the format check; a rejected type throws an
      // IllegalStateException and the current content is left unchanged.
      if (isAllowedFormat(binary.getMimeType()))
      {
         super.setBinary(binary);
      }
      else
      {
         throw new IllegalStateException("Format " + Image.getFormat(binary.getMimeType()) + " is not allowed.");
      }
   }


   @Override
   public void setData(byte[] data)
   {
      super.setData(data);
      scale();
   }


   @Override
   public void setFormat(String format)
   {
      // A disallowed format throws. An allowed format that differs from the currently derived one
      // is stored as the MIME type, and the bytes pass through setData again, which reruns scale.
      if (!isAllowedFormat(format))
      {
         throw new IllegalArgumentException(TextMessage.message("format", format) + " is not allowed");
      }
      else if (StringUtils.isDifferent(format, getFormat()))
      {
         setMimeType(format);
         setData(getData());
      }
   }


   @Override
   public void setImage(BufferedImage image)
   {
      // Dimensions are taken from the unscaled image before encoding with the current format; scale
      // may then overwrite them.
      detectDimensions(image);
      setData(Image.getByteArray(image, getFormat()));
      scale();
      this.hasData = data != null;
      this.binaryLoaded = true;
   }


   @Override
   public void setImage(IImage image)
   {
      Arg.notNull(image, "image");
      // Bounds are copied first, and each setter runs scale on the bytes held at that moment. A
      // lazily loaded source hands over only its location, so its bytes are fetched on demand. Any
      // other image has its MIME type, format, name and bytes copied.
      setMaxHeight(image.getMaxHeight());
      setMaxWidth(image.getMaxWidth());
      if (image instanceof OnDemandLoadingImage)
      {
         setWorkspaceName(((OnDemandLoadingImage)image).getWorkspaceName());
         setContentId(((OnDemandLoadingImage)image).getContentId());
         setContentPath(((OnDemandLoadingImage)image).getContentPath());
      }
      else
      {
         setMimeType(image.getMimeType());
         setFormat(image.getFormat());
         setName(image.getName());
         setData(image.getData());
      }
   }


   @Override
   public void setMaxHeight(int maxHeight)
   {
      this.maxHeight = maxHeight;
      scale();
   }


   @Override
   public void setMaxWidth(int maxWidth)
   {
      this.maxWidth = maxWidth;
      scale();
   }


   @Override
   public void setMaxWidthAndHeight(int maxWidth, int maxHeight)
   {
      // Both bounds are set before a single scale, so no intermediate scaling happens with only
      // one bound applied.
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
      scale();
   }


   @Override
   public void setStream(InputStream stream)
   {
      super.setStream(stream);
      scale();
   }


   @Override
   public String toString()
   {
      TextMessageMap log = new TextMessageMap();
      log.add("name", getName());
      log.add("contentType", getMimeType());
      log.add("isLoaded", isBinaryLoaded());
      // getWidth, getHeight and getSize may load the bytes, so logging can trigger a repository
      // fetch.
      log.add("format", getFormat());
      log.add("allowedFormats", TextMessage.message(getAllowedGraphicFormats()));
      log.add("width", getWidth());
      log.add("height", getHeight());
      log.add("size", getSize());
      log.add("maxWidth", getMaxWidth());
      log.add("maxHeight", getMaxHeight());
      return log.toString();
   }
}
