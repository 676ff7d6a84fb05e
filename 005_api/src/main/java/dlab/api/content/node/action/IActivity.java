/*
 * Read-only record of one content activity: its context, node path, acting principal and time,
 * serializable for transport.
 */
package dlab.api.content.node.action;

import java.io.Serializable;
import java.security.Principal;
import java.util.Calendar;

/**
 * Stores content related activity.
 * 
 *
 */
public interface IActivity extends Serializable
{

	public String getContext();

	public String getNodePath();

	public Principal getPrincipal();

	public Calendar getTime();

}
