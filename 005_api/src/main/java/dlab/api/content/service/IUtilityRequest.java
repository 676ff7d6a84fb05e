/*
 * One flag marking whether a request works in utility scope.
 */
package dlab.api.content.service;

import java.io.Serializable;

public interface IUtilityRequest
	extends Serializable
{

	public boolean isUtilityScope();


	public void setUtilityScope(boolean utilityScope);
}
