package dlab.api.content.service;

import dlab.api.util.SortOrder;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Implements a marker that a given list may be ordered with additional information such as content class, user, order fields etc.
 * <p>
 * 
 */
public interface IOrderableContent
	extends Serializable
{	
	/**
	 * A LinkedHashMap keeps the order of the fields, so the first field sorts first and later ones
	 * break ties.
	 */
	public LinkedHashMap<String, SortOrder> getOrdering();


	public void setOrdering(LinkedHashMap<String, SortOrder> ordering);
}
