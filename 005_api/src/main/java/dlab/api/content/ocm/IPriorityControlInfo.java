package dlab.api.content.ocm;

import dlab.api.priority.IPriorityConsumer;

/**
 * Marker interface, see {@link IPriorityInfo} and {@link IPriorityConsumer}.
 * 
 *
 */
public interface IPriorityControlInfo extends IPriorityConsumer, IPriorityInfo
{

}
