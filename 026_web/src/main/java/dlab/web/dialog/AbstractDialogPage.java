/*
 * Base page for dialogs that builds a fixed component layout in init(), which every constructor
 * calls. The layout holds the dialog stylesheet, a sub dialog, a top-line signal, a
 * content-operations block with identifier, type and content actions, the title, dialog actions, a
 * feedback panel and the subclass's content. Components are placed through getContainer(), which
 * creates the form from createForm on demand and otherwise uses the page itself. onConfigure
 * derives visibility from data: the title needs text, identifier and type need non-empty values,
 * feedback needs messages, and a wrapper block shows only when one of its children may. Setters
 * and replace methods later swap models or same-id components.
 */
package dlab.web.dialog;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.navigation.NavigationConfig;
import dlab.web.page.DatenlaborPage;
import dlab.web.processinginfo.ProcessingInfoLabel;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.Page;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.feedback.ContainerFeedbackMessageFilter;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDialogPage extends DatenlaborPage
{

  /**
   * Required wicket id of the component returned by createDialogContent; init throws if any other
   * id is used.
   */
  public static final String CONTENT_ID    = "dialogContent";

  public static final String TITLE_ID      = "dialogTitle";

  public static final String FORM_ID       = "dialogForm";

  private static final Logger logger       = LoggerFactory.getLogger(DialogPage.class);

  /**
   * Liefert das Behavior, das das Dialog-CSS einbindet (konfiguriertes CSS oder das Standard-CSS).
   * 
   * @return Behavior
   */
  public static Behavior getDialogCssHeader()
  {
    // The navigation config is looked up once, when the behavior is created, but its dialog CSS
    // value is read again on every head rendering.
    NavigationConfig navigationConfig = DatenlaborApplication.get().getNavigationConfig();
    Behavior behavior = new Behavior()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void renderHead(Component component, IHeaderResponse response)
      {
        // With no configured dialog CSS the packaged dialog.css is used; otherwise the configured
        // value is rendered as a stylesheet URL.
        if (navigationConfig.getDialogCss() == null)
        {
          response.render(CssHeaderItem.forReference(DialogCssReference.INSTANCE));
        }
        else
        {
          response.render(CssHeaderItem.forUrl(navigationConfig.getDialogCss()));
        }
      }
    };
    return behavior;
  }

  private static final long    serialVersionUID = 1L;

  private MarkupContainer      container;

  /**
   * Enthält die nur für den aktuellen Dialoginhalt dargestellten Aktionen.
   */
  private ActionPanel          dialogActions;

  /**
   * Dies ist normalerweise, aber nicht zwingend, der Inhalt eines abgeleiteten Dialogs.
   */
  private Component            dialogContent;

  /**
   * Enthält besondere und vermutlich nur für den aktuellen Dialoginhalt dargestellten Aktionen.
   */
  private ActionPanel          dialogContentActions;

  /**
   * Enthält beliebige einrascherte Zusatzinformation
   */
  private WebMarkupContainer   dialogContentClassification;

  /**
   * Enthält besondere (den eigentlichen Inhalt klassifizierende) vermutlich nur für den aktuellen Dialoginhalt
   * dargestellten Aktionen.
   */
  private Component            dialogContentIdentifier;

  /**
   * Enthält den Typ des Dialoginhalts
   */
  private Component            dialogContentType;

  /**
   * Enthält Klassifikation und Aktionen des Dialoginhalts
   */
  private WebMarkupContainer   dialogContentOperations;

  /**
   * Dialogidentifikation
   */
  private IModel<String>       dialogIdentifierModel;

  /**
   * Überschrift des Dialogs.
   */
  private Component            dialogTitle;

  /**
   * Extra switch for the title: onConfigure shows the title only when this is true and the title
   * text is non-empty.
   */
  private boolean              dialogTitleVisible       = true;

  /**
   * Dialogtyp
   */
  private IModel<String>       dialogTypeModel;

  private FeedbackPanel        feedbackPanel;

  /**
   * Dieses muss ein (abzuleitendes) Formular sein, wenn der Dialog Elemente enthält für die Fehlermeldungen erzeugt
   * werden sollen. Sonst reicht die Page.
   */
  private Form<?>              form                     = null;

  private boolean              multiLineTitle;

  /**
   * Oberste Zeile innerhalb des Dialogs. Kann eine Uhr, ein Signal, eine Statistik, etc. enthalten.
   */
  private Component            topLine;

  /**
   * A sub dialog shown on top of the normal dialog content.
   */
  private SubDialog             subDialog;

  /**
   * Every constructor passes its arguments to the matching DatenlaborPage constructor and then
   * runs init(), so all dialog components exist once construction finishes.
   */
  public AbstractDialogPage()
  {
    super();
    init();
  }

  public AbstractDialogPage(Class<? extends Page> responsePageClass, PageParameters responseParameters)
  {
    super(responsePageClass, responseParameters);
    init();
  }

  public AbstractDialogPage(IModel<?> model)
  {
    super(model);
    init();
  }

  public AbstractDialogPage(IModel<?> model, Class<? extends Page> responsePageClass,
      PageParameters responseParameters)
  {
    super(model, responsePageClass, responseParameters);
    init();
  }

  public AbstractDialogPage(IModel<?> model, Page responsePage)
  {
    super(model, responsePage);
    init();
  }

  public AbstractDialogPage(Page responsePage)
  {
    super(responsePage);
    init();
  }

  public AbstractDialogPage(PageParameters parameters)
  {
    super(parameters);
    init();
  }

  public void addDialogAction(AbstractAction action)
  {
    getDialogActions().add(action);
  }

  public void addDialogAction(AbstractAction action, int pos)
  {
    getDialogActions().add(action, pos);
  }

  /**
   * Each add helper puts its component into getContainer(). The component lands inside the form
   * when createForm supplies one, and on the page otherwise.
   */
  protected void addDialogActions(Component dialogActions)
  {
    getContainer().add(dialogActions);
  }

  protected void addDialogContent(Component dialogContent)
  {
    getContainer().add(dialogContent);
  }

  public void addDialogContentAction(AbstractAction action)
  {
    getDialogContentActions().add(action);
  }

  public void addDialogContentAction(AbstractAction action, int pos)
  {
    getDialogContentActions().add(action, pos);
  }

  protected void addDialogContentOperations(Component dialogContentOperations)
  {
    getContainer().add(dialogContentOperations);
  }

  protected void addDialogTitle(Component dialogTitle)
  {
    getContainer().add(dialogTitle);
  }

  /**
   * Um den Hinweis auf korrekte Daten etc. aufzugreifen
   *
   * @param editorInfo
   */
  protected void addEditorInfo(Component editorInfo)
  {
    getContainer().add(editorInfo);
  }

  protected void addFeedbackPanel(Component feedbackPanel)
  {
    getContainer().add(feedbackPanel);
  }

  protected void addProcessingInfo(Component processingInfo)
  {
    getContainer().add(processingInfo);
  }

  protected void addTopLine(Component topLine)
  {
    getContainer().add(topLine);
  }

  /**
   * Adds a sub dialog to this page. The id of this sub dialog must be "subDialog".
   *
   * @param dialog
   *            the sub dialog to add
   */
  protected void addSubDialog(SubDialog dialog)
  {
    Arg.equal("subDialog", dialog.getId(), "id");

    getContainer().add(dialog);
  }

  public void clearDialogActions()
  {
    getDialogActions().clear();
  }

  public void clearDialogContentActions()
  {
    getDialogContentActions().clear();
  }

  /**
   * Must return a component that uses exactly the given id (CONTENT_ID); otherwise init throws an
   * IllegalArgumentException.
   */
  public abstract Component createDialogContent(String id);

  /**
   * The default label starts with an empty model, so onConfigure keeps it hidden until
   * setDialogTitle supplies text.
   */
  public Component createDialogTitle(String id)
  {
    return new Label(id, new Model<String>());
  }

  /**
   * The default null means there is no form, and getContainer then uses the page itself. An
   * override returns a form built with the given id, which getContainer adds to the page.
   */
  public Form<?> createForm(String id)
  {
    return null;
  }

  public Component createProcessingInfo(String id)
  {
    return new ProcessingInfoLabel(id);
  }

  /**
   * Called by every add helper. While form is null it calls createForm again, so with the default
   * factory each call repeats the attempt and returns the page. Once a form exists it is reused.
   * For example, in DialogEditablePage the first call creates the form "dialogForm" and adds it,
   * and later calls return that same form.
   */
  public MarkupContainer getContainer()
  {
    if (form == null)
    {
      form = createForm(FORM_ID);
      if (form != null)
      {
        add(form);
      }
    }
    if (form != null)
    {
      container = form;
    }
    else
    {
      container = getPage();
    }
    // Set on each call so the returned container renders markup even while hidden, which lets Ajax
    // updates target it.
    container.setOutputMarkupPlaceholderTag(true);
    return container;
  }

  public ActionPanel getDialogActions()
  {
    return dialogActions;
  }

  public SubDialog getSubDialog()
  {
    return subDialog;
  }

  public Component getDialogContent()
  {
    return dialogContent;
  }

  public ActionPanel getDialogContentActions()
  {
    return dialogContentActions;
  }

  public Component getDialogContentClassification()
  {
    return dialogContentClassification;
  }

  /**
   * Returns null when no identifier model was ever set; otherwise it returns the model's current
   * value, which may itself be null.
   */
  public String getDialogIdentifier()
  {
    return dialogIdentifierModel != null ? dialogIdentifierModel.getObject() : null;
  }

  public String getDialogType()
  {
    return dialogTypeModel != null ? dialogTypeModel.getObject() : null;
  }

  public FeedbackPanel getFeedbackPanel()
  {
    return feedbackPanel;
  }

  public Form<?> getForm()
  {
    return form;
  }

  public Component getTopLineComponent()
  {
    return topLine;
  }

  /**
   * Runs inside the constructor, so overridden createForm, createDialogTitle and
   * createDialogContent are called before the subclass's field initializers and constructor body.
   * They must not rely on subclass state. The first getContainer call here also decides whether a
   * form wraps the dialog.
   */
  private void init()
  {
    add(getDialogCssHeader());
    addSubDialog(subDialog = new SubDialog("subDialog", 10000));
    // topLine must be assigned and added before setSignal runs, because setSignal swaps the
    // current topLine out with replaceWith. The result is a fresh TopLineSignal with an empty
    // signal.
    addTopLine(topLine = new TopLineSignal("topLine"));
    setSignal("");
    addDialogContentOperations(
        dialogContentOperations = new WebMarkupContainer("dialogContentOperations"));
    dialogContentOperations.add(new AjaxTargetEventSink());

    // Nesting: dialogContentOperations holds the classification (identifier and type labels) and
    // the content actions, and onConfigure derives each wrapper's visibility from these children.
    dialogContentClassification = new WebMarkupContainer("dialogContentClassification");
    dialogContentClassification.add(new AjaxTargetEventSink());
    dialogContentOperations.add(dialogContentClassification);
    // Created without models, these labels stay hidden until setDialogIdentifier or setDialogType
    // provides a non-empty value.
    dialogContentIdentifier = new Label("dialogContentIdentifier");
    dialogContentClassification.add(dialogContentIdentifier);
    dialogContentType = new Label("dialogContentType");
    dialogContentClassification.add(dialogContentType);
    dialogContentActions = new ActionPanel("dialogContentActions");
    dialogContentOperations.add(dialogContentActions);

    addDialogTitle(dialogTitle = createDialogTitle(TITLE_ID));
    dialogTitle.add(new AjaxTargetEventSink());
    addDialogActions(dialogActions = new ActionPanel("dialogActions"));
    dialogActions.add(new AjaxTargetEventSink());
    // The filter limits the panel to messages reported by this page or by components inside it.
    feedbackPanel = new FeedbackPanel("feedback", new ContainerFeedbackMessageFilter(this));
    feedbackPanel.add(new AjaxTargetEventSink());
    addFeedbackPanel(feedbackPanel);
    dialogContent = createDialogContent(CONTENT_ID);
    // For example, returning new Panel("content") logs the hint and throws an
    // IllegalArgumentException naming "content" and "dialogContent", before anything is added.
    if (!dialogContent.getId().equals(CONTENT_ID))
    {
      String message = "The id of any content that will be added to the " + getClass().getName()
          + " must be '" + CONTENT_ID + "'. You can use the constant " + getClass().getSimpleName()
          + ".CONTENT_ID or even better reuse the given id from createDialogContent(String id).";
      logger.error(message);
      throw new IllegalArgumentException(
          "The wrong id for dialog content has been used. Actual used: "
              + dialogContent.getId() + ". Should use: " + CONTENT_ID);
    }
    addDialogContent(dialogContent);
  }

  public boolean isMultiLineDialogTitle()
  {
    return multiLineTitle;
  }

  /**
   * Recomputed on every configure, so visibility follows the current models rather than values
   * present at construction.
   */
  @Override
  protected void onConfigure()
  {
    // 1. Die Action-Panels bestimmen ihre Sichtbarkeit.
    dialogActions.calculateVisibility();
    // setTopLine can install any component, so its own visibility calculation runs only when it
    // implements IVisibilityCalculator.
    if (topLine instanceof IVisibilityCalculator)
    {
      ((IVisibilityCalculator) topLine).calculateVisibility();
    }
    // The identifier shows only for a non-null model with a non-empty value. For example,
    // setDialogIdentifier((String) null) creates a model whose null value keeps the label hidden.
    if (dialogIdentifierModel != null && !StringUtils.isEmpty(dialogIdentifierModel.getObject()))
    {
      dialogContentIdentifier.setVisibilityAllowed(true);
    }
    else
    {
      dialogContentIdentifier.setVisibilityAllowed(false);
    }
    if (dialogTypeModel != null && !StringUtils.isEmpty(dialogTypeModel.getObject()))
    {
      dialogContentType.setVisibilityAllowed(true);
    }
    else
    {
      dialogContentType.setVisibilityAllowed(false);
    }
    // Content actions are evaluated before dialogContentOperations reads their visibility below,
    // so that read sees this round's result.
    dialogContentActions.calculateVisibility();
    // Classification shows if either label may show. Operations also shows when only the content
    // actions may show. For example, with an empty identifier and type but visible content
    // actions, classification is hidden and operations is shown.
    dialogContentClassification.setVisibilityAllowed(
        dialogContentIdentifier.isVisibilityAllowed() || dialogContentType.isVisibilityAllowed());
    dialogContentOperations.setVisibilityAllowed(dialogContentIdentifier.isVisibilityAllowed()
        || dialogContentType.isVisibilityAllowed() || dialogContentActions.isVisibilityAllowed());
    // 2. Der Titel ist nur mit Text sichtbar.
    dialogTitle.setVisibilityAllowed(
        StringUtils.isNotEmpty(dialogTitle.getDefaultModelObjectAsString()) && dialogTitleVisible);
    // 3. Feedback wird nur bei vorhandenen Meldungen angezeigt
    feedbackPanel.setVisibilityAllowed(feedbackPanel.anyMessage());
    // Together with the preceding line, any value passed to setFeedbackPanelVisible is replaced on
    // each configure by whether messages exist. Messages are rendered HTML-escaped.
    feedbackPanel.setEscapeModelStrings(true);
    super.onConfigure();
  }

  public void removeAction(AbstractAction action)
  {
    getDialogActions().remove(action);
  }

  public void removeDialogActions(Class<? extends AbstractAction> classToRemove)
  {
    getDialogActions().removeAll(classToRemove);
  }

  public void removeDialogContentActions(Class<? extends AbstractAction> classToRemove)
  {
    getDialogContentActions().removeAll(classToRemove);
  }

  public void replaceDialogAction(Class<? extends AbstractAction> classToReplace,
      AbstractAction replacement)
  {
    getDialogActions().replace(classToReplace, replacement);
  }

  /**
   * Fügt newContent als ersatz für den vorhandenen DialogContent ein.
   *
   * @param newContent
   */
  public void replaceDialogContent(Panel newContent)
  {
    // Does nothing when either content is null or when the same instance is passed again.
    if ((dialogContent != null) && (newContent != null) && (dialogContent != newContent))
    {
      // Only a component with the current id can take its place, because addOrReplace swaps
      // children by id. On a mismatch the error is logged and the old content is kept.
      if (!StringUtils.isDifferent(dialogContent.getId(), newContent.getId()))
      {
        getContainer().addOrReplace(newContent);
        dialogContent = newContent;
      }
      else
      {
        logger.error("Dialog content can not be replaced because of different wicket id's: "
            + TextMessage.message("current id", dialogContent.getId()) + " - "
            + TextMessage.message("new id", newContent.getId()));
      }
      // Applies to whichever content remains, new or old, so it can still be re-rendered by Ajax
      // while hidden.
      dialogContent.setOutputMarkupPlaceholderTag(true);
    }
  }

  public void replaceDialogContentAction(Class<? extends AbstractAction> classToReplace,
      AbstractAction replacement)
  {
    getDialogContentActions().replace(classToReplace, replacement);
  }

  /**
   * onConfigure never recalculates the content's visibility, so this value persists until it is
   * changed again.
   */
  public void setDialogContentVisible(boolean dialogContentVisible)
  {
    dialogContent.setVisibilityAllowed(dialogContentVisible);
  }

  public void setDialogIdentifier(IModel<String> dialogIdentifier)
  {
    dialogIdentifierModel = dialogIdentifier;
    // The label reads the model at render time, so later changes to a passed IModel appear without
    // another call.
    dialogContentIdentifier.setDefaultModel(dialogIdentifierModel);
  }

  public void setDialogIdentifier(String dialogIdentifier)
  {
    dialogIdentifierModel = new Model(dialogIdentifier);
    dialogContentIdentifier.setDefaultModel(dialogIdentifierModel);
  }

  public void setDialogTitle(IModel<String> dialogTitle)
  {
    this.dialogTitle.setDefaultModel(dialogTitle);
  }

  /**
   * Setzt die Überschrift des Dialogs.
   *
   * @param dialogTitle
   */
  public void setDialogTitle(String dialogTitle)
  {
    this.dialogTitle.setDefaultModel(Model.of(dialogTitle));
  }

  public void setDialogTitleVisible(boolean dialogTitleVisible)
  {
    this.dialogTitleVisible = dialogTitleVisible;
  }

  public void setDialogType(IModel<String> dialogType)
  {
    dialogTypeModel = dialogType;
    dialogContentType.setDefaultModel(dialogTypeModel);
  }

  public void setDialogType(String dialogType)
  {
    dialogTypeModel = new Model(dialogType);
    dialogContentType.setDefaultModel(dialogTypeModel);
  }

  public void setFeedbackPanelVisible(boolean feedbackVisible)
  {
    feedbackPanel.setVisibilityAllowed(feedbackVisible);
  }

  /**
   * Each call builds a new TopLineSignal with id "topLine" and swaps it in. This discards whatever
   * topLine held, including a component set through setTopLine.
   */
  public void setSignal(String signal)
  {
    TopLineSignal newTopLine = new TopLineSignal("topLine");
    topLine.replaceWith(newTopLine);
    topLine = newTopLine;
    newTopLine.setSignal(signal);
  }

  /**
   * Fügt die neue Komponente in die oberste Zeile ein. Komponenten mit der falschen Id werden nicht eingefügt.
   *
   * @param topLine
   */
  public void setTopLine(Component topLine)
  {
    // Null on either side is ignored. The new component must reuse the current id ("topLine"
    // unless replaced); otherwise the mismatch is logged and the component is rejected.
    if ((this.topLine != null) && (topLine != null))
    {
      if (this.topLine.getId().equals(topLine.getId()))
      {
        this.topLine.replaceWith(topLine);
        this.topLine = topLine;
        this.topLine.setOutputMarkupPlaceholderTag(true);
      }
      else
      {
        logger.error("Topline can not be replaced because of different wicket id's: "
            + TextMessage.message("current id", this.topLine.getId()) + " - "
            + TextMessage.message("new id", topLine.getId()));
      }
    }
  }
}
