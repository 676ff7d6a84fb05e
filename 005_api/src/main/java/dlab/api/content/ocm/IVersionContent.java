/*
 * Bundles created, modified, direct-access, subject and version info into one serializable content
 * type.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface IVersionContent extends ICreatedInfo, IModifiedInfo, IDirectAccessInfo, ISubjectContent, IVersionInfo, IVersionNumberInfo, Serializable
{
}
