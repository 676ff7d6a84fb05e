/*
 * Wicket model that also carries a content location and document template information, plus a
 * settable default content value.
 */
package dlab.memyak.document.data;

import dlab.api.content.location.IContentLocator;
import dlab.api.memyak.document.IDocumentTemplateInfo;

import org.apache.wicket.model.IModel;

public interface IDocumentModel<T> extends IModel<T>, IContentLocator, IDocumentTemplateInfo
{
   public void setDefaultContent(T object);
}
