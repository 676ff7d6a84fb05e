package dlab.api.content.node.binary;

import dlab.api.util.binary.IBinary;

import java.io.Serializable;

/**
 * Instantiates a binary content object to be injected in the object content mapping.
 * 
 *
 */
public interface IBinaryCreator extends Serializable
{

	/**
	 * Creates an empty binary of the given type; the loading type decides whether content is held
	 * in memory or only referenced.
	 */
	public <T extends IBinary> T createBinary(Class<T> typeClass, BinaryLoadingType binaryLoadingType)
		throws Exception;

}
