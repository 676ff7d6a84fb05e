/*
 * Adds a list of lazy content mappers to a request that implements it.
 */
package dlab.api.content.service;

import java.util.List;

public interface ILazyListMarker<T>
{	
	public List<? extends ILazyContentMapper<T>> getLazyContent();


	public void setLazyContent(List<? extends ILazyContentMapper<Object>> lazyContent);
}
