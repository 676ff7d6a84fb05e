package dlab.memyak.url;

import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.css.MemyakCssReference;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.web.behaviors.AdjustTopMargin;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.KeyEventSubmitBehavior;
import dlab.web.browser.BrowserKey;
import dlab.web.dialog.AbstractDialogPage;
import dlab.web.dialog.IOnCloseCallback;
import dlab.web.dialog.SubDialog;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

/**
 * 
 * Linkbrowser<br>
 * 
 * Der LinkBrowser wird über ein bestimmtes Tastenkürzel (siehe Konstruktor-Aufruf) geöffnet. Es wird ein Dialog eröffnet, in dem der Content
 * der Inlinkview gezeigt und ein Inhalt vom User ausgewählt werden kann. Nachdem der Inhalt vom User bestätigt wurde, wird ein Verlinkungs-
 * Platzhalter in das Eingabefeld geschrieben. Das Zeichen, an dem dieser Platzhalter eingefügt wird, richtet sich nach der aktuellen
 * Position des Carets.
 * 
 * 
 */
public class LinkBrowser extends KeyEventSubmitBehavior implements IOnCloseCallback {
  private static final long serialVersionUID = 1L;

  /** Der Dialog, in dem die Inlinkview gerendert wird */
  private SubDialog subDialog;

  /** Name des Arbeitsbereichs, in dem gerade gearbeitet wird */
  private IModel<String> workspace;

  /**
   * 
   * TopMarginVisitor<br>
   * 
   * Dieser Visitor sucht alle auf der übergebenen Seite und ihren Kind-Komponenten vorhandenen Behaviors des Typs
   * dlab.web.behaviors.AdjustTopMargin. In diesem Behavior ist das Javascript für die Ausrichtung der entsprechenden Komponente an einer
   * bestimmten anderen Komponente enthalten. Dieses Script wird auf das übergebene Target appended.
   * 
   */
  private class TopMarginVisitor implements IVisitor<Component, Void>, Serializable {
    private static final long serialVersionUID = 1L;

    private AjaxRequestTarget target;

    private boolean pageHasBeenChecked;

    /**
     * 
     * @param target
     *          Das AjaxRequestTarget, auf das serverseitig Javascript appended werden
     */
    public TopMarginVisitor(AjaxRequestTarget target) {
      this.target = target;
    }
    
    /**
     * On its first call the visitor collects AdjustTopMargin behaviors on the page itself, which
     * visitChildren does not visit. It then calls itself once more for the current component, and
     * after that it only handles the visited components.
     */
    @Override
    public void component(Component comp, IVisit<Void> visit) {
      List<?> behaviors = null;
      if(!pageHasBeenChecked) {
        behaviors = comp.getPage().getBehaviors(AdjustTopMargin.class);
      } else {
        behaviors = comp.getBehaviors(AdjustTopMargin.class);
      }
      
      if(behaviors != null) {
        for(Object b : behaviors) {
          // Each behavior's adapt script is appended in visit order.
          target.appendJavaScript(((AdjustTopMargin)b).getAdaptScript());
        }
      }
      if(!pageHasBeenChecked) {
        pageHasBeenChecked = true;
        component(comp, visit);
      }
    }

  }

  /**
   * 
   * @param workspace
   *          Model mit dem Namen des Arbeitsbereichs, in dem gerade gearbeitet wird
   */
  public LinkBrowser(IModel<String> workspace) {
    // keyCode 27 = Escape
    super(27, false, false, false, true);
    Arg.notNull(workspace, "workspace");
    this.workspace = workspace;
    // The Escape key event is not handed to the default processing.
    setDefaultProcessing(false);
  }

  /**
   * 
   * @return Ob der Browser der aktuellen Session ein Internet Explorer in einer Version kleiner als 9 ist
   */
  public boolean isIE8OrLess() {
    DatenlaborSession session = DatenlaborSession.get();

    // Only IE below major version 9 counts. There the indicator, the dialog and the close handling
    // are all skipped.
    if (session.getBrowserKey().equals(BrowserKey.MSIE) && (session.getBrowserMajorVersion() < 9))
      return true;

    return false;
  }

  @Override
  public void beforeRender(Component c) {
    if (!isIE8OrLess()) {
      // TODO durch richtige Resource ersetzen
      c.getResponse().write("<div class=\"linkBrowserIndicator\">esc</div>");
    }
    super.beforeRender(c);
  }

  /**
   * 
   * @param id
   *          Die Id, die die zu erzeugende Komponente haben soll.
   * @return Ein neues LinkBrowserContentViewPanel.
   */
  public Component createContent(String id) {
    // The panel uses the sub dialog's content id, so subDialog must already be set by onConfigure
    // before this runs.
    LinkBrowserContentViewPanel content = new LinkBrowserContentViewPanel(subDialog.getContentId()) {

      private static final long serialVersionUID = 1L;

      @Override
      public void onSelect(IGenericContent value, AjaxRequestTarget target) {
        // The dialog is closed before the insertion script is appended, so the close scripts run
        // ahead of the text insertion.
        subDialog.close(target);

        target.appendJavaScript(insertAtCaret(value));
      }
    };
    content.setWorkspaceName(workspace.getObject());
    return content;
  }

  /**
   * 
   * @return Der Dialog, in dem die Inlinkview gerendert werden soll
   */
  public SubDialog getSubDialog() {
    return subDialog;
  }

  /**
   * 
   * @return Der Name des Arbeitsbereichs, in dem im aktuellen Kontext gearbeitet wird
   */
  private String getWorkspace() {
    return workspace.getObject();
  }

  /**
   * Maskiert einen Wert für die Verwendung innerhalb eines in einfache Anführungszeichen gesetzten JavaScript-Strings.
   */
  private static String escapeJs(Object value) {
    // Null values become the text "null". The '<' is escaped as \x3C so that "</script>" cannot
    // appear inside a script block.
    String text = String.valueOf(value);
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
        case '\\':
          escaped.append("\\\\");
          break;
        case '\'':
          escaped.append("\\'");
          break;
        case '"':
          escaped.append("\\\"");
          break;
        case '\n':
          escaped.append("\\n");
          break;
        case '\r':
          escaped.append("\\r");
          break;
        case '<':
          escaped.append("\\x3C");
          break;
        default:
          escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  /**
   * 
   * @param content
   * @return das JavaScript, das zum Hineinschreiben des Verlinkungsplatzhalters ans Caret benötigt wird
   */
  private String insertAtCaret(IGenericContent content) {
    StringBuilder javascript = new StringBuilder();

    // The caret is read on the server when the script is built, and the split happens at that
    // position. For example, with caret 3 and the value "abcdef", s1 is "abc" and s2 is "def".
    javascript.append(new StringBuilder("var val = $('#").append(getComponentId()).append("').val();").toString());
    javascript.append(new StringBuilder("var s1 = val.substring(0, ").append(getCaret()).append(");").toString());
    javascript.append(new StringBuilder("var s2 = val.substring(").append(getCaret()).append(");").toString());
    // The placeholder reads [[wsp:W | cid:I | I S]], with the identifier appearing twice. Each
    // value is escaped because it lands inside single-quoted JavaScript.
    javascript.append(new StringBuilder("$('#").append(getComponent().getMarkupId(true)).append("').val(s1 + '[[wsp:").append(
            escapeJs(getWorkspace())).append(" | cid:").append(escapeJs(content.getIdentifier())).append(" | ").append(escapeJs(content.getIdentifier()))
            .append(" ").append(escapeJs(content.getSubject())).append("]]' + s2);").toString());
    // The caret is reset to the saved position, not to a position after the inserted placeholder.
    javascript.append(new StringBuilder("$('#").append(getComponentId()).append("').caret(").append(getCaret()).append(");")
            .toString());
    return javascript.toString();
  }

  @Override
  public void onConfigure(Component component) {
    // The page must be an AbstractDialogPage, otherwise the cast fails. The CSS contribution and
    // the sub dialog lookup run on every configure.
    AbstractDialogPage dialogPage = (AbstractDialogPage) getComponent().getPage();
    dialogPage.add(new HeaderCSSContribution(MemyakCssReference.INSTANCE));
    subDialog = dialogPage.getSubDialog();
    subDialog.setTitle(PropertyResource.getString(LinkBrowser.class, DatenlaborSession.get().getLocale(), "title"));
    super.onConfigure(component);
  }

  @Override
  protected void onEvent(AjaxRequestTarget target) {
    if (!isIE8OrLess()) {
      super.onEvent(target);
      // The field is blurred before the dialog opens, so it no longer takes keystrokes.
      target.appendJavaScript(new StringBuilder("$('#").append(getComponentId()).append("').blur();").toString());
      subDialog.setContent(createContent(subDialog.getContentId()));
      // This behavior registers itself as the close handler, so onClose receives the dialog's
      // close.
      subDialog.setOnCloseHandler(this);
      subDialog.show(target);
    }
  }

  @Override
  public void onClose(AjaxRequestTarget target) {
    if (!isIE8OrLess()) {
      // A null target means no Ajax request, so no scripts can be appended, but the content is
      // still replaced.
      if (target != null) {
        // sorgt dafür, dass Elemente, die in Bezug zum Subdialog des LinkBrowser-Dialogs positioniert werden, sich erneut anpassen
        getComponent().getPage().visitChildren(new TopMarginVisitor(target));
        // stellt das Caret in der autocomplete-Component richtig ein
        target.appendJavaScript(new StringBuilder("$('#").append(getComponentId()).append("').caret(").append(getCaret()).append(
                ");").toString());
      }

      subDialog.replaceContent();
    }
  }
}
