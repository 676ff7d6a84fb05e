/*
 * Serializable holder for where a Wicket page goes next. A response can be stored as a page
 * instance, a page reference, a class with parameters or a class name, along with an anchor to
 * jump to and a generic string parameter. hasResponseConfigured reports whether a response is
 * stored, activateResponse acts on it, and storeResponseFrom takes the setting of another holder.
 */
package dlab.api.web.page;

import java.io.Serializable;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public interface IResponsivePage extends Serializable
{
	public abstract void activateResponse();

	public abstract String getGenericParameter();

	public abstract String getJumpToAnchorOnResponse();

	public abstract Page getResponsePage();

	public abstract Class<? extends Page> getResponsePageClass();

	public abstract PageParameters getResponsePageParameters();

	public abstract boolean hasResponseConfigured();

	public abstract void setGenericParameter(String parameter);

	public abstract void storeJumpToAnchorOnResponse(String anchorName);

	public abstract void storeResponseFrom(IResponsivePage responsivePage);

	public abstract void storeResponsePage(Class<? extends Page> responsePageClass, PageParameters responsePageParameters);

	public abstract void storeResponsePage(Page responsePage);

	public abstract void storeResponsePage(PageReference responsePageRef);

	public abstract void storeResponsePage(String responsePageClassName);
}
