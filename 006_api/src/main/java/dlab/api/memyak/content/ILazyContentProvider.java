/*
 * Items are ILazyContentMapper wrappers around T rather than T itself, both for paging and for
 * iteration.
 */
package dlab.api.memyak.content;

import dlab.api.content.service.ILazyContentMapper;

import java.io.Serializable;
import java.util.List;

import org.apache.wicket.markup.repeater.data.IDataProvider;

/**
 * provider for lazily loaded content with random access
 */
public interface ILazyContentProvider<T extends Serializable> extends IDataProvider<ILazyContentMapper<T>>, Iterable<ILazyContentMapper<T>>, IBaseContentProvider<T> {

	/**
	 * Returns the mapper wrappers, matching the provider's item type.
	 */
	public List<ILazyContentMapper<T>> getLazyList();

}
