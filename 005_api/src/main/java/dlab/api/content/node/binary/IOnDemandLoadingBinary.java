package dlab.api.content.node.binary;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.util.binary.IBinary;

public interface IOnDemandLoadingBinary extends IBinary, IDirectAccessInfo
{

	/**
	 * False until the content behind the reference has been read.
	 */
	public boolean isBinaryLoaded();

	/**
	 * Lets the size be known before the content is loaded.
	 */
	public void setSize(int size);

}
