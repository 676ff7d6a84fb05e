/*
 * Declares the shared contract of content providers: locating content by workspace and id or path,
 * querying it, and stepping through items with the inherited iterator methods. Callers choose a
 * scope, set a search query either directly or through a Wicket model, and read the result and
 * message counts. Detaching can be switched to manual. None of these methods uses T; the
 * subinterfaces bind it to their item type.
 */
package dlab.api.memyak.content;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IQueryableContent;
import dlab.api.memyak.workspace.IWorkspaceConfig;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.model.IModel;

public interface IBaseContentProvider<T extends Serializable> extends IContentLocator, IQueryableContent, IContentIterator, Serializable {

	public Scope getContentScope();
	
	public Scope getCurrentContentScope();
	
	public Scope getDefaultContentScope();
	
	public int getMessageCount();
	
	public String getSearchQueryString();
	
	public int getSearchResultCount();
	
	public List<String> getStructure();
	
	public IWorkspaceConfig getWorkspaceConfig();
	
	public Locale getWorkspaceLocale();
	
	public boolean hasContent();
	
	public boolean isContentModified();
	
	public boolean isDetached();
	
	public boolean isLoadStructure();
	
	public boolean isManualDetach();
	
	public boolean isSpeedMode();

	/**
	 * Returns nothing, so values come back in the caller's returnVal collection, typed by
	 * returnCls.
	 */
	public <F> void loadContentColumn(String columnName, boolean allVersions, boolean recursive, Class<F> returnCls, Collection<F> returnVal);

	public void manualDetach();
	
	public void resetSearch();
	
	public void setContentScope(IModel<Scope> contentScope);
	
	public void setContentScope(Scope contentScope);
	
	public void setDefaultContentScope(Scope contentScope);
	
	public void setLoadStructure(boolean loadStructure);
	
	public void setManualDetach(boolean manualDetach);
	
	public void setSearchQuery(IModel<String> searchQuery);
	
	public void setSearchQuery(String searchQuery);
	
	public void setSelectQueryScope(IModel<Scope> contentScope);
	
	public void setSpeedMode(boolean speedMode);
}
