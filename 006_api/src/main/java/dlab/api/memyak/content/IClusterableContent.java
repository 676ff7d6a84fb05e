/*
 * Combines cluster-enabled content with the generic content contract and adds no members.
 */
package dlab.api.memyak.content;

public interface IClusterableContent extends IClusterEnabledContent, IGenericContent {

}
