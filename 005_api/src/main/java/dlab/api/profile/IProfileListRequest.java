/*
 * Adds search words and an orderable profile list; the list has a setter as well as a getter, so
 * it can be filled in.
 */
package dlab.api.profile;

import dlab.api.content.service.IOrderableContent;

import java.util.List;

public interface IProfileListRequest extends IProfileBaseRequest, IOrderableContent {

	public List<IProfile> getProfiles();

	public String getSearchWords();

	public void setProfiles(List<IProfile> profiles);

	public void setSearchWords(String searchWords);

}
