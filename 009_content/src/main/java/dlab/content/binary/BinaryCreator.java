/*
 * Creates an empty binary or image holder for a requested type and loading mode. Concrete classes
 * are instantiated directly. Interfaces are mapped to an image or a plain binary, which loads
 * lazily through the repository resolver when on-demand loading is requested and fits the type.
 */
package dlab.content.binary;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.binary.BinaryLoadingType;
import dlab.api.content.node.binary.IBinaryCreator;
import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.util.arg.Arg;
import dlab.util.binary.Binary;
import dlab.util.binary.Image;

public class BinaryCreator implements IBinaryCreator
{
   private static final long serialVersionUID = 1L;


   private IRepositoryResolver<?, ?> repositoryResolver;


   public BinaryCreator(IRepositoryResolver<?, ?> repositoryResolver)
   {
      Arg.notNull(repositoryResolver, "repositoryResolver");
      this.repositoryResolver = repositoryResolver;
   }


   @SuppressWarnings("unchecked")
   @Override
   public <T extends IBinary> T createBinary(Class<T> type, BinaryLoadingType loadingType) throws Exception
   {
      T _binary = null;
      if (!type.isInterface())
      {
         // Class.newInstance needs an accessible no-argument constructor; if there is none, it
         // throws and the exception leaves this method.
         _binary = type.newInstance();
      }
      else
      {
         IBinary result;
         if (IImage.class.isAssignableFrom(type))
         {
            // IImage with ON_DEMAND_LOADING yields an OnDemandLoadingImage, while IImage with a
            // null loading type yields a plain Image.
            if (loadingType != null && loadingType.equals(BinaryLoadingType.ON_DEMAND_LOADING) && type.isAssignableFrom(OnDemandLoadingImage.class))
            {
               result = new OnDemandLoadingImage(repositoryResolver);
            }
            else
            {
               result = new Image();
            }
         }
         else
         {
            if (loadingType != null && loadingType.equals(BinaryLoadingType.ON_DEMAND_LOADING) && type.isAssignableFrom(OnDemandLoadingBinary.class))
            {
               result = new OnDemandLoadingBinary(repositoryResolver);
            }
            else
            {
               result = new Binary();
            }
         }
         // Generics are erased, so this cast is not checked here; a mismatch would show up as a
         // ClassCastException where the caller uses the result.
         _binary = (T)result;
      }
      return _binary;
   }
}
