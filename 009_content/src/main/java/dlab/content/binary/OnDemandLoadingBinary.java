/*
 * Holds a binary resource by its repository location and fetches its bytes from the content
 * manager only when they are first needed. The data, stream and size getters call load. Load
 * builds a resource request from the content id, path, workspace, current user, identifier and
 * name, then stores the result through setData. Three flags share the state: binaryLoaded marks
 * that bytes were set or fetched, hasData that they are non-null, and cleared that the holder was
 * emptied on purpose and must not fetch. Moving to a different location drops the held bytes, so
 * the next access fetches from the new location.
 */
package dlab.content.binary;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.binary.IOnDemandLoadingBinary;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentResourceRequest;
import dlab.api.util.binary.IBinary;
import dlab.content.manager.ContentResourceRequest;
import dlab.util.arg.Arg;
import dlab.util.mimetype.MimeTypes;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnDemandLoadingBinary implements IOnDemandLoadingBinary
{
   private static final long serialVersionUID = 1L;
   private static final Logger logger = LoggerFactory.getLogger(OnDemandLoadingBinary.class);

   private String contentId;
   private String contentPath;
   private String workspaceName;
   private String contentType;

   /**
    * Not serialized; isDeserialized detects its absence so that the next access fetches the bytes
    * again.
    */
   transient byte[] data;
   private String name;
   /**
    * -1 means no size is known; setSize can store a size that getSize answers without fetching.
    */
   private int sizeInBytes = -1;
   private String identifier;
   private Date uploadDate;
   private IRepositoryResolver<?, ?> repositoryResolver;

   /**
    * These three flags are package-visible, so OnDemandLoadingImage sets them directly.
    */
   boolean binaryLoaded;
   boolean hasData;
   boolean cleared;


   public OnDemandLoadingBinary(IRepositoryResolver<?, ?> repositoryResolver)
   {
      Arg.notNull(repositoryResolver, "repositoryResolver");
      this.repositoryResolver = repositoryResolver;
   }


   @Override
   public void clear()
   {
      // Clearing drops the bytes and resource identity but keeps the content location. Because
      // cleared blocks load, getData returns an empty array until setData or setStream runs.
      resetLocation();
      cleared = true;
   }


   @Override
   public String getContentId()
   {
      return contentId;
   }


   private IContentManager<?, ?> getContentManager()
   {
      return repositoryResolver.resolveRepository().getContentManager();
   }


   @Override
   public String getContentPath()
   {
      return contentPath;
   }


   private Principal getCurrentUser()
   {
      return repositoryResolver.resolveRepository().getCurrentUser();
   }


   @Override
   public byte[] getData()
   {
      // A cleared holder or a failed load leaves data null, so callers get an empty array, never
      // null.
      if (!isCleared() && (!isBinaryLoaded() || isDeserialized()))
      {
         load();
      }
      if (data != null)
      {
         return data;
      }
      return new byte[] {};
   }


   @Override
   public String getIdentifier()
   {
      return identifier;
   }


   @Override
   public String getMimeType()
   {
      return MimeTypes.getMediaPlayerMimeType(contentType);
   }


   @Override
   public String getName()
   {
      return name;
   }


   @Override
   public int getSize()
   {
      // Once bytes are held in memory, their length overrides any stored size.
      if (isBinaryLoaded() && !isDeserialized())
      {
         sizeInBytes = data != null ? data.length : 0;
      }

      // A stored positive size is returned without fetching: setSize(500) on an unloaded binary
      // makes getSize return 500, while a size of 0 or -1 forces a load instead.
      if (sizeInBytes > 0)
      {
         return sizeInBytes;
      }
      if (!isCleared() && (!isBinaryLoaded() || isDeserialized()))
      {
         load();
      }
      sizeInBytes = data != null ? data.length : 0;
      return sizeInBytes;
   }


   @Override
   public InputStream getStream()
   {
      if (!isCleared() && (!isBinaryLoaded() || isDeserialized()))
      {
         load();
      }
      if (data != null)
      {
         return new ByteArrayInputStream(data);
      }
      return new ByteArrayInputStream(new byte[] {});
   }


   @Override
   public Date getUploadDate()
   {
      return uploadDate;
   }


   @Override
   public String getWorkspaceName()
   {
      return workspaceName;
   }


   @Override
   public boolean hasData()
   {
      // An unloaded, uncleared binary reports true without fetching; the real hasData flag counts
      // only after bytes are set or fetched.
      if (isCleared())
      {
         return false;
      }
      else if (!isBinaryLoaded())
      {
         return true;
      }
      return hasData;
   }


   @Override
   public boolean isBinaryLoaded()
   {
      return binaryLoaded;
   }


   @Override
   public boolean isCleared()
   {
      return cleared;
   }


   // data is transient, so after deserialization it is missing although hasData is set
   boolean isDeserialized()
   {
      if (hasData && data == null)
      {
         return true;
      }
      return false;
   }


   @Override
   public void load()
   {
      // Loading happens once, or again when the bytes were lost by deserialization; after a failed
      // load binaryLoaded stays false, so the next access tries again.
      if ((!isBinaryLoaded() || isDeserialized()) && !isCleared())
      {
         IContentResourceRequest _request = new ContentResourceRequest();
         _request.setContentClass(IBinary.class);
         _request.setContentId(getContentId());
         _request.setContentPath(getContentPath());
         _request.setWorkspaceName(getWorkspaceName());
         _request.setUser(getCurrentUser());
         _request.setResourceId(getIdentifier());
         _request.setResourceName(getName());
         try
         {
            // Fetched bytes pass through setData, so an override of setData, as in
            // OnDemandLoadingImage, also processes loaded bytes; failures are logged only when
            // debug logging is on.
            getContentManager().loadContentResourceIgnoreUtilityScope(_request);
            setData(_request.getContent().getData());
         }
         catch (Exception _e)
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Content resource could not be loaded, " + TextMessage.message("request", _request), _e);
            }
         }
      }
   }


   /**
    * Leaves contentId, contentPath, workspaceName, uploadDate and sizeInBytes untouched; clearing
    * binaryLoaded lets the next access fetch again.
    */
   private void resetLocation()
   {
      data = null;
      name = null;
      identifier = null;
      contentType = null;
      hasData = false;
      binaryLoaded = false;
   }


   @Override
   public void setBinary(IBinary binary)
   {
      // Copies bytes, name, MIME type and identifier from the other binary. The upload date is
      // reset to null, and through setData the holder counts as loaded.
      Arg.notNull(binary, "binary");
      setData(binary.getData());
      setName(binary.getName());
      setUploadDate(null);
      setMimeType(binary.getMimeType());
      setIdentifier(binary.getIdentifier());
   }


   @Override
   public void setContentId(String contentId)
   {
      // The first assignment, when no id is held yet, keeps any bytes; switching to a different id
      // discards them so they are fetched from the new location, and the path and workspace
      // setters follow the same rule.
      if (this.contentId != null && StringUtils.isDifferent(this.contentId, contentId))
      {
         resetLocation();
      }
      this.contentId = contentId;
   }


   @Override
   public void setContentPath(String contentPath)
   {
      if (this.contentPath != null && StringUtils.isDifferent(this.contentPath, contentPath))
      {
         resetLocation();
      }
      this.contentPath = contentPath;
   }


   @Override
   public void setData(byte[] data)
   {
      this.data = data;
      this.hasData = data != null;
      // Setting data, even null, marks the binary as loaded and not cleared, so no later fetch
      // overwrites it.
      this.binaryLoaded = true;
      this.cleared = false;
   }


   @Override
   public void setIdentifier(String id)
   {
      this.identifier = id;
   }


   @Override
   public void setMimeType(String contentType)
   {
      this.contentType = contentType;
   }


   @Override
   public void setName(String name)
   {
      this.name = name;
   }


   @Override
   public void setSize(int bytes)
   {
      sizeInBytes = bytes;
   }


   @Override
   public void setStream(InputStream stream)
   {
      data = null;
      if (stream != null)
      {
         // The stream is copied one byte at a time into memory and closed afterwards; data is
         // assigned only after the whole read succeeds, so an IOException leaves it null.
         BufferedInputStream _bufferedInputStream = new BufferedInputStream(stream);
         ByteArrayOutputStream _byteStream = new ByteArrayOutputStream();
         BufferedOutputStream _bufferedOutputStream = new BufferedOutputStream(_byteStream);
         try
         {
            int c;
            while ((c = _bufferedInputStream.read()) != -1)
            {
               _bufferedOutputStream.write(c);
            }
            _bufferedOutputStream.flush();
            data = _byteStream.toByteArray();
         }
         catch (IOException _e)
         {
            logger.error("Failrue writing stream", _e);
         }
         finally
         {
            try
            {
               if (_bufferedInputStream != null)
               {
                  _bufferedInputStream.close();
               }
            }
            catch (IOException _t)
            {
               logger.error("Failure closing stream", _t);
            }
            try
            {
               if (_bufferedOutputStream != null)
               {
                  _bufferedOutputStream.close();
               }
            }
            catch (IOException _t)
            {
               logger.error("Failure closing stream", _t);
            }
         }
      }
      // A null stream or a failed read still marks the binary as loaded with no data, which stops
      // later fetches.
      this.hasData = data != null;
      this.binaryLoaded = true;
      this.cleared = false;
   }


   @Override
   public void setUploadDate(Date date)
   {
      this.uploadDate = date;
   }


   @Override
   public void setWorkspaceName(String workspaceName)
   {
      if (this.workspaceName != null && StringUtils.isDifferent(this.workspaceName, workspaceName))
      {
         resetLocation();
      }
      this.workspaceName = workspaceName;
   }


   @Override
   public String toString()
   {
      TextMessageMap log = new TextMessageMap();
      log.add("name", getName());
      log.add("identifier", getIdentifier());
      log.add("contentType", getMimeType());
      log.add("hasData", hasData());
      log.add("isCleared", isCleared());
      log.add("isLoaded", isBinaryLoaded());
      // getSize may fetch the bytes from the repository, so logging an unloaded binary can trigger
      // a load.
      log.add("size", getSize());
      log.add("uploadDate", getUploadDate());
      return log.toString();
   }
}
