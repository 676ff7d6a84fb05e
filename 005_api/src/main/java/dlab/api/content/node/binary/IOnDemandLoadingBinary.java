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
	 * True once the content was cleared; a cleared binary is not loaded again.
	 */
	public boolean isCleared();

	/**
	 * Reads the content behind the reference, unless it is loaded or cleared.
	 */
	public void load();

	/**
	 * Lets the size be known before the content is loaded.
	 */
	public void setSize(int size);

}
