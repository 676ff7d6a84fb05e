package dlab.api.content.ocm;

import dlab.api.status.IStatusConsumer;

/**
 * Marker interface, see {@link IStatusInfo} and {@link IStatusConsumer}.
 * 
 *
 */
public interface IStatusControlInfo extends IStatusInfo, IStatusConsumer
{

}
