/*
 * Orders views by comparing their labels with compareTo, each label fetched in the current
 * DatenlaborSession's locale.
 */
package dlab.memyak.navigation;

import dlab.api.memyak.view.IView;
import dlab.web.session.DatenlaborSession;

import java.util.Comparator;

public class ViewLabelComparator implements Comparator<IView> {
  public int compare(IView object1, IView object2) {
    return object1.getLabel(DatenlaborSession.get().getLocale())
      .compareTo(object2.getLabel(DatenlaborSession.get().getLocale()));
  }
}
