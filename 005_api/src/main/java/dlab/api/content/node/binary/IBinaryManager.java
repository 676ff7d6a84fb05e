/*
 * Contract for reading and writing binary values held on a node of type N. Binaries are looked up
 * by property name, by binary name within a property, or by content id, and are typed by an
 * IBinary subclass. The binary objects themselves come from an IBinaryCreator installed through
 * setBinaryCreator.
 */
package dlab.api.content.node.binary;

import dlab.api.util.binary.IBinary;

/**
 * Handles binary access behavior.
 * 
 *
 * @param <N>
 */
public interface IBinaryManager<N>
{

	/**
	 * Takes no property name or type class, so the implementation decides which property to read
	 * and what element type to return.
	 */
	public <T extends IBinary> T[] getBinaries(N node) throws Exception;

	public <T extends IBinary> T[] getBinaries(N node, String binariesPropertyName, Class<T> typeClass)
		throws Exception;

	public <T extends IBinary> T getBinary(N node, String binariesPropertyName, Class<T> typeClass)
		throws Exception;

	public <T extends IBinary> T getBinary(N node, String binariesPropertyName, String binaryName,
		Class<T> typeClass) throws Exception;

	public <T extends IBinary> T getBinaryById(N node, String cid, Class<T> typeClass)
		throws Exception;

	public IBinaryCreator getBinaryCreator();

	public boolean hasBinary(N node) throws Exception;

	/**
	 * Writes a whole array under one property name; setBinary writes a single binary.
	 */
	public void setBinaries(N node, String binariesPropertyName, IBinary[] binaries) throws Exception;

	public void setBinary(N node, String binariesPropertyName, IBinary binary) throws Exception;

	public void setBinaryCreator(IBinaryCreator binaryCreator);

}
