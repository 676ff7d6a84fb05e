/*
 * Orders document templates by comparing their labels with compareTo, each label fetched in the
 * locale of the current DatenlaborSession.
 */
package dlab.memyak.navigation;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.web.session.DatenlaborSession;

import java.util.Comparator;

public class DocumentTemplateLabelComparator implements Comparator<IDocumentTemplate<?>> {
  public int compare(IDocumentTemplate<?> object1, IDocumentTemplate<?> object2) {
    return object1.getLabel(DatenlaborSession.get().getLocale())
    .compareTo(object2.getLabel(DatenlaborSession.get().getLocale()));
  }
}
