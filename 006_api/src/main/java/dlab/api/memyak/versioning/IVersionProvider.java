package dlab.api.memyak.versioning;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.ocm.IVersionContent;

import java.io.Serializable;

import org.apache.wicket.markup.repeater.data.IDataProvider;

/**
 * This interface defines access methods of a version content provider.
 * 
 * @param <T> The type of version content instances.
 */

public interface IVersionProvider<T extends IVersionContent> extends Serializable, IDataProvider<T>, IContentLocator
{

}
