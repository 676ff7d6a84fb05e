/*
 * Reads the current session's user display name on every getObject call, so it follows logins and
 * logouts.
 */
package dlab.web.session;

import org.apache.wicket.model.Model;

public class UserDisplayNameModel extends Model<String> {
  private static final long serialVersionUID = 1L;

  public UserDisplayNameModel() {}

  @Override
  public String getObject() {
    return DatenlaborSession.get().getUserDisplayName();
  }
}
