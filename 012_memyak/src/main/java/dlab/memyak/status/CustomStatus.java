/*
 * Label that shows a content item's custom status keywords as one line separated by
 * non-breaking-space bars, and hides itself when there are none. Each constructor wraps a
 * different source in a LoadableDetachableModel: the content object, a lazy content mapper's
 * "customStatus" attribute, or a content model. Its load passes a string array to
 * getStatusIndicator, so the text is rebuilt after each detach. onConfigure then decides
 * visibility from that text.
 */
package dlab.memyak.status;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.util.text.StringUtils;

import java.lang.reflect.Array;
import java.util.Collection;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.util.string.Strings;

public class CustomStatus extends Label
{
   @SuppressWarnings("unused")
   private final static long serialVersionUID = 1L;
   
   /**
    * Each item has any trailing "-" part cut off and is trimmed. For example, {"Open - note",
    * "Done"} gives "Open&nbsp;&nbsp;|&nbsp;&nbsp;Done". A null or empty array gives "", which
    * hides the label.
    */
   private static String getStatusIndicator(String[] customStatus)
   {
      StringBuilder status = new StringBuilder();
      if (customStatus != null)
      {
         for (int i = 0; i < customStatus.length; i++)
         {
            String item = customStatus[i];
            item = StringUtils.cutAwayTrailing(item, "-", false);
            item = StringUtils.trimWhiteSpace(item);
            status.append(Strings.escapeMarkup(item));
            if (i < (customStatus.length - 1))
            {
               status.append("&nbsp;&nbsp;|&nbsp;&nbsp;");
            }
         }
      }
      return status.toString();
   }
   
   public CustomStatus(String id, final IGenericContent content)
   {
      super(id, new LoadableDetachableModel<String>()
      {
         @SuppressWarnings("unused")
         private final static long serialVersionUID = 1L;

         @Override
         protected String load()
         {
            String[] customStatus = content.getCustomStatus();
            return getStatusIndicator(customStatus);
         }
      });
      // Item text is already escaped in getStatusIndicator and the separator uses &nbsp; entities,
      // so escaping again would show the entities literally.
      setEscapeModelStrings(false);
      add(new AttributeModifier("class", "customStatus"));
   }
   
   @SuppressWarnings("unchecked")
   public CustomStatus(String id, final ILazyContentMapper<? extends IGenericContent> content)
   {
      super(id, new LoadableDetachableModel<String>()
      {
         @SuppressWarnings("unused")
         private final static long serialVersionUID = 1L;

         @Override
         protected String load()
         {
            Object o = content.getAttribute("customStatus");
            // Only a Collection is accepted; a missing attribute, or for instance a single String
            // value, yields an empty indicator and so a hidden label.
            if ((o == null) ||
                (! (o instanceof Collection<?>)))
            {
               return getStatusIndicator(null);
            }
            else
            {
               Collection<String> value = (Collection<String>) o;
               // The zero-length array only fixes the element type; toArray allocates an array of
               // the collection's size.
               String[] customStatus = value.toArray((String[])Array.newInstance(String.class, 0));
               return getStatusIndicator(customStatus);
            }
         }
      });
      setEscapeModelStrings(false);
      add(new AttributeModifier("class", "customStatus"));
   }
   
   public CustomStatus(String id, final IModel<? extends IGenericContent> model)
   {
      super(id, new LoadableDetachableModel<String>()
      {
         @SuppressWarnings("unused")
         private final static long serialVersionUID = 1L;

         @Override
         public void detach()
         {
            // Detaching the wrapped content model along with this one lets it reload its object on
            // the next request too.
            model.detach();
            super.detach();
         }

         @Override
         protected String load()
         {
            IGenericContent content = model.getObject();
            String[] customStatus = content.getCustomStatus();
            return getStatusIndicator(customStatus);
         }
      });
      setEscapeModelStrings(false);
      add(new AttributeModifier("class", "customStatus"));
   }
   
   @Override
   protected void onConfigure()
   {
      // Reading the model object here triggers load, so the keywords are computed once per request
      // before rendering.
      setVisibilityAllowed(! StringUtils.isEmpty(getDefaultModelObjectAsString()));
      super.onConfigure();
   }
}
