/*
 * Accepts a content iterator that is set on it from outside.
 */
package dlab.api.memyak.content;

import java.io.Serializable;

public interface IContentIteratorConsumer extends Serializable {
	
	public void setContentIterator(IContentIterator iterator);

}
