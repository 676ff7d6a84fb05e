package dlab.directory.content;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of a person, stored by the OCM as the map "settings" of the
 * person's settings node.
 */
public class Settings implements Serializable {
  private static final long serialVersionUID = 1L;
  private Map<String, Object> settings;

  /**
   * Instantiates empty settings.
   */
  public Settings() {
    // Starts with an empty mutable map, so settings can be put right away.
    this(new HashMap<String, Object>());
  }

  /**
   * Instantiates new settings.
   *
   * @param settings the settings
   */
  public Settings(Map<String, Object> settings) {
    // The map is kept, not copied, so later changes through either reference are shared; null is
    // accepted.
    this.settings = settings;
  }

  public Map<String, Object> getSettings() {
    return settings;
  }

  public void setSettings(Map<String, Object> settings) {
    this.settings = settings;
  }
}
