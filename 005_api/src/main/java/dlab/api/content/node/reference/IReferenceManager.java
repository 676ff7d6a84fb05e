/*
 * Named, directional references between nodes. makeReference links a source to a target under an
 * identifier. Queries from the source side return destinations, and queries from the target side
 * return pointers. Lookups and removals can cover all identifiers or be narrowed to one.
 */
package dlab.api.content.node.reference;

import java.security.Principal;
import java.util.Collection;

/**
 * Handles create, retrieve and remove reference related events.
 * 
 *
 * @param <N>
 */
public interface IReferenceManager<N>
{

	public Collection<N> getDestinations(N source, Principal principal) throws Exception;

	/**
	 * Unlike the other lookups, this one declares no checked exception.
	 */
	public Collection<String> getDestinationIdentifiers(N source, Principal principal);

	public Collection<N> getDestinations(N source, String destinationIdentifier, Principal principal) throws Exception;

	public Collection<N> getPointers(N target, Principal principal) throws Exception;

	public Collection<N> getPointers(N target, String pointerIdentifier, Principal principal) throws Exception;

	/**
	 * The has-checks take no principal, unlike the getters that return nodes.
	 */
	public boolean hasDestination(N source) throws Exception;

	public boolean hasDestination(N source, String destinationIdentifier) throws Exception;

	public boolean hasPointer(N target) throws Exception;

	public boolean hasPointer(N target, String pointerIdentifier) throws Exception;

	public void makeReference(N source, String identifier, N target, Principal principal) throws Exception;

	public void removeReferences(N source, N target, Principal principal) throws Exception;

	public void removeReferences(N source, N target, String pointerIdentifier, Principal principal) throws Exception;

}
