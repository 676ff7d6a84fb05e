/*
 * A UrlActionLink whose model is a ContentUrlModel built from a direct-access location, always
 * without a session id. The four constructors differ only in whether a component id is given and
 * whether the location is a plain object or a model. The link hides itself when the model yields
 * an empty URL.
 */
package dlab.memyak.url;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.util.text.StringUtils;
import dlab.web.url.UrlActionLink;

import org.apache.wicket.model.IModel;

/**
 * DatenlaborLink zum Anzeigen eines Direktlinks auf Inhalte.
 * 
 * Eigene Klasse, um leere Inhalte auszufiltern
 * 
 */
public class DocumentUrlActionLink extends UrlActionLink {
  private static final long serialVersionUID = 1L;

  public DocumentUrlActionLink(IDirectAccessInfo location) {
    super(new ContentUrlModel(location, false));
  }

  public DocumentUrlActionLink(IModel<IDirectAccessInfo> location) {
    super(new ContentUrlModel(location, false));
  }

  public DocumentUrlActionLink(String id, IDirectAccessInfo location) {
    super(id, new ContentUrlModel(location, false));
  }

  public DocumentUrlActionLink(String id, IModel<IDirectAccessInfo> location) {
    super(id, new ContentUrlModel(location, false));
  }

  @Override
  public boolean calculateVisibility() {

    // ContentUrlModel yields the base Model value, normally null, when workspace name or content
    // id is empty, so such links are hidden before the superclass rule runs.
    if (StringUtils.isEmpty(getModelObject()))
      return false;

    return super.calculateVisibility();
  }
}
