package dlab.api.memyak.view;

import dlab.api.content.location.IContentLocator;
import dlab.api.web.page.IVisibilityCalculator;

import java.io.Serializable;
import java.util.Locale;

import org.apache.wicket.model.IModel;

/**
 * This interface defines a memyak view.
 * These implementations can be used to show lists or grids by which the user can search, as e.g. a list showing
 * the found search hits. Another example for such a view is a calendar showing persons related events.
 * <p>
 * A view must always consist of a filter model (this declares the search query including the search terms),
 * the respective workspace view page panel (this defines the view display including the filter panel, the result list panel
 * and the respective search button panel) and a search query implementation (this calculates the content scope objects
 * as a <code>ContentResult</code> object by which a view is filtered). See the Wicket technology documentation for information
 * about pages and panel implementations.
 */

public interface IView extends IVisibilityCalculator, Serializable
{
	/**
	 * Gets the responding view display page class by which this view is rendered.
	 * 
	 * @return A class object.
	 */
	
	public Class<? extends IContentLocator> getDisplayClass();
	
	/**
	 * Gets the internationalized view label which is shown as document type info in the user interface.
	 * 
	 * @param locale The current locale object.
	 * @return The label string.
	 */
	
	public String getLabel(Locale locale);
	
	/**
	 * Gets the message count of the current session. If any message was sent to the session user the count is larger than zero.
	 *
	 * @return The message count.
	 */

	public int getMessageCount();
	
	/**
	 * Gets the name, that is, an identifier which must be unique such that it can be used as a key in several
	 * implementation contexts.
	 * 
	 * @return The name of this view implementation.
	 */
	
	public String getName();
	
	/**
	 * Gets the index that is used to sort views, e.g. for sequence showing or navigation links.
	 * 
	 * @return The index of the sort sequence.
	 */
	
	public int getSortIndex();
	
	/**
	 * Gets the name of the workspace that is related to this view.
	 * 
	 * @return The workspace name.
	 */
	
	public String getWorkspaceName();
	
	/**
	 * Checks whether this view provides recent content.	
	 *
	 * @return If so, this returns true.
	 */
	
	public boolean hasContent();

	/**
	 * Checks whether recently an update of the modified content has occured.
	 * 
	 * @return If so, this returns true.
	 */
	
	public boolean indicateContent();
	
	/**
	 * Checks if an autmated call of this view has to consider the information on page activation, that is, if an ajax timer or
	 * timeout has occured.
	 * 
	 * @return If so, this returns true.
	 */
	
	public boolean isAjaxActivationAllowed();
	
	/**
	 * Checks if the content of this view is modified.
	 *
	 * @return If so, this returns true.
	 */
	
	public boolean isContentModified();
	
	/**
	 * Sets the index that is used to sort views, e.g. for sequence showing or navigation links.
	 * 
	 * @param index The index of the sort sequence.
	 * @return The <code>IView</code> instance is returned as return value so that it can be used as builder implementation.
	 */
	
	public IView setSortIndex(int index);

	/**
	 * Sets the workspace name that is related to this view.
	 * 
	 * @param workspaceName The workspace name as model.
	 */
	
	public void setWorkspaceName(IModel<String> workspaceName);
}
