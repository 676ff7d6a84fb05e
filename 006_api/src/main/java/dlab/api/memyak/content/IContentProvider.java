package dlab.api.memyak.content;

import java.io.Serializable;
import java.util.List;

import org.apache.wicket.markup.repeater.data.IDataProvider;

/**
 * Eager provider: items come directly as T and as a full list.
 */
public interface IContentProvider<T extends Serializable> extends IDataProvider<T>, Iterable<T>, IBaseContentProvider<T> {
	
	public List<T> getList();

	/**
	 * Number of stages; a provider listing stages, as the kanban one does, has one item per stage.
	 */
	public default int getStageCount() {
		return getList().size();
	}

}
