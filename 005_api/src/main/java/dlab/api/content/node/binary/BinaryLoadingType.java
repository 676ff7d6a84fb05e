package dlab.api.content.node.binary;

import java.io.Serializable;

/**
 * Enumeration for the different loading types of binary content objects.
 * 
 *
 */
public enum BinaryLoadingType implements Serializable
{

	/**
	 * For on demand loading only a reference to the content of a file will be kept.
	 * A second step is needed to get the file's direct access.
	 */
	ON_DEMAND_LOADING,

	/**
	 * For direct loading all contents of a file will be kept in memory.
	 */
	DIRECT_LOADING

}
