/*
 * Carries a single profile alongside the base request context; IProfileService loads and stores it
 * through this type.
 */
package dlab.api.profile;

public interface IProfileRequest extends IProfileBaseRequest {

	public IProfile getProfile();

	public void setProfile(IProfile profile);

}
