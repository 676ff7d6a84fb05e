package dlab.directory.content;

import java.io.Serializable;

/**
 * The encoded password of a person, stored by the OCM as the property
 * "password" of the person's node.
 */
public class Password implements Serializable {
  private static final long serialVersionUID = 1L;
  private String password;

  /**
   * Instantiates an empty password, as the OCM does on loading.
   */
  public Password() {
    // The password stays null until the OCM or the setter fills it.
    super();
  }

  /**
   * Instantiates a new password.
   *
   * @param password the encoded password
   */
  public Password(String password) {
    // Stored as given; nothing here encodes or checks it.
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
