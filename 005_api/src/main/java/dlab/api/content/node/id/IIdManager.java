/*
 * Per-node sequential numeric identifiers, kept apart for each provider uid. Callers read, advance
 * or reset the counter and pass the acting principal.
 */
package dlab.api.content.node.id;

import java.security.Principal;

/**
 * Handles node specific sequential identifiers.
 * 
 *
 * @param <N>
 */
public interface IIdManager<N>
{

	public long getId(N node, String providerUid, Principal principal) throws Exception;

	public long incrementId(N node, String providerUid, Principal principal) throws Exception;

	public void resetId(N node, String providerUid, Principal principal) throws Exception;

}
