/*
 * Presents a String model as a collection of strings: reading splits the stored text on the
 * delimiter, and writing joins the collection back into one string. Detaching is passed to the
 * wrapped model.
 */
package dlab.web.model;

import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.wicket.model.IModel;
import org.apache.wicket.util.string.Strings;

public class ModelAdapter {
  public static IModel<Collection<String>> toCollection(final IModel<String> model, final String delimiter) {
      Arg.notNull(model, "model");

      return new IModel<Collection<String>>() {
          private static final long serialVersionUID = 1L;

          @Override
          public void detach() {
              // Delegating lets the wrapped model release its own state, because this adapter
              // keeps none.
              model.detach();
          }

          @Override
          public Collection<String> getObject() {
              // A null or empty string gives a fresh, mutable, empty list rather than a list
              // holding one empty element.
              if (Strings.isEmpty(model.getObject())) {
                  return new ArrayList<String>();
              }
              // String.split takes a regular expression, so the delimiter goes through
              // CollectionUtils.getDelimiter instead of being used as is.
              return ArrayUtils.toStringList(model.getObject().split(CollectionUtils.getDelimiter(delimiter)));
          }

          @Override
          public void setObject(Collection<String> object) {
              if (object != null) {
                  // A null collection is stored as null, not as an empty string.
                  model.setObject(CollectionUtils.toString(object, delimiter));
              } else {
                  model.setObject(null);
              }
          }
      };
  }
}
