/*
 * Renders the application's active-session count as a label, picking one of three resource strings
 * for zero, one or more sessions, recomputed on every getObject call rather than stored.
 */
package dlab.web.session;

import dlab.web.application.DatenlaborApplication;

import java.text.NumberFormat;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.Model;

public class ActiveSessionsLabel extends Label {
  private static final long serialVersionUID = 1L;

  private class ActiveSessionLabelModel extends Model<String> {
    private static final long serialVersionUID = 1L;

    public ActiveSessionLabelModel() {}

    @Override
    public String getObject() {
      int _activeSessions = DatenlaborApplication.get().getActiveSessions();
      if (_activeSessions == 0) {
        return getString("noActiveSession");
      }
      else if (_activeSessions == 1) {
        return getString("singleActiveSession");
      }
      else {
        // Passing the outer label as model lets the resource string interpolate getActiveSessions,
        // so 1234 appears as 1,234 under an English locale.
        return getString("activeSessions", new Model<>(ActiveSessionsLabel.this));
      }
    }
  }

  public ActiveSessionsLabel(String id) {
    super(id);
    setDefaultModel(new ActiveSessionLabelModel());
  }

  public String getActiveSessions() {
    int _activeSessions = DatenlaborApplication.get().getActiveSessions();
    return NumberFormat.getInstance(DatenlaborSession.get().getLocale()).format(_activeSessions);
  }
}
