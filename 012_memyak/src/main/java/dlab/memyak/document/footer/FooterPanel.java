/*
 * Builds a footer tab panel for one content item with four tabs in a fixed order: checklist,
 * comments, files and editing history. Each tab creates its panel on demand and supplies a title
 * model from this package that reads the same content model, while per-tab isVisible checks
 * combine the panel's visibility flags with the state of the content. Before the tabs are
 * rendered, onInitialize picks a starting tab by index, and onConfigure lets the whole panel
 * become visible only when the tab panel reports that it should be. The checklist tab keeps the
 * checklist component it creates in its own field so that its title model and item actions can
 * read it later.
 */
package dlab.memyak.document.footer;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.checklist.IHourTracking;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.util.SortOrder;
import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.memyak.checklist.Checklist;
import dlab.memyak.checklist.ChecklistItem;
import dlab.memyak.comments.CommentListPanel;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.history.HistoryInfoPanel;
import dlab.util.array.ArrayUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.binary.BinaryContainer;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.tabpanel.WrappedTabPanel;
import dlab.web.upload.BinaryArrayModel;
import dlab.web.upload.ImageArrayModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

/**
 * Implementation of bottom-panel of a website. Shows:
 * <ul>
 *  <li>the checklist</li>
 *  <li>the comments</li>
 *  <li>the download-link for attachments and images</li>
 *  <li>the modification-info:
 *      <ul>
 *          <li>the modifier</li>
 *          <li>the date and time of last modification</li>
 *      </ul>
 *  </li>
 * </ul>
 */
public class FooterPanel extends Panel implements IVisibilityCalculator
{
    /** Die SVUID. */
    private static final long serialVersionUID = 1L;
    /** Editmode */
    private boolean editMode = false;

    /** Tab Panel */
    private WrappedTabPanel tabs;
    /** Kommentarsektion anzeigen */
    private boolean commentsVisible = true;
    /** Attachmentsektion anzeigen */
    private boolean attachmentsVisible = true;
    /** Editor und Aenderungsdatum aenzeigen */
    private boolean editorVisible = true;
    /** Checkliste anzeigen */
    private boolean checklistVisible = true;
    
    /**
     * Erzeugt eine Instanz von FooterPanel
     * @param id              Die Wicket-ID.
     * @param content         Der Content
     * @param editMode        Modus fuer die Darstellung des Panels
     */
    public FooterPanel(String id,
                       IModel<? extends GenericTaggingAttachmentContent> content,
                       boolean editMode)
    {
        // The content model becomes the default model; getModel and getModelObject cast it back
        // and are used by every tab.
        super(id, content);
        // createTabs runs before editMode is assigned, which is fine because the tabs read
        // editMode only when their panels are built.
        this.add(tabs = new WrappedTabPanel("tabs", createTabs(this.getModel()))
        {
            private static final long serialVersionUID = 1L;

            @Override
            public String getTabPanelWrapperCssClass()
            {
                return "documentFooter";
            }
        });
        // Titles are not escaped here; HistoryTabModel escapes the editor name itself, so any new
        // title model must escape its own user-supplied text.
        tabs.setEscapeTabTitleStrings(false);
        this.editMode = editMode;
        this.add(new AjaxTargetEventSink());
    }

    /**
     * Das Panel ist nur sichtbar, wenn die Tabs sichtbar sind.
     */
    public boolean calculateVisibility()
    {
        // Stores the tab panel's result as this panel's visibility permission, so the footer is
        // hidden when no tab should be visible.
        setVisibilityAllowed(tabs.calculateVisibility());
        return isVisibilityAllowed();
    }
    
    /**
     * Create the actions for a Checklist-Item.
     * 
     * @param checklistItemModel    the model of the checklist-item
     * @param checklistModel        the model of the checklist
     * @return the actions for an item or null
     */
    protected Collection<AbstractAction> createChecklistItemActions(
            IModel<ChecklistItem> checklistItemModel,
            IModel<Checklist<ChecklistItem, GenericTaggingAttachmentContent>> checklistModel)
    {
        // Returns null here; subclasses can override it, and the checklist tab passes each item
        // model through createReadItemActions to it.
        return null;
    }

    /**
     * Erzeugt Sektionen mit Bezeichnung und Panel.
     * Die bezeichnung kommt aus den Properties, hierzu wird der Klassen-Name
     * der Section verwendet.
     *
     * @param model        Das Model
     * @return die Tabs inklusive modificationTab
     */
    public List<? extends ITab> createTabs(final 
            IModel<? extends IGenericContent> model)
    {
        List<ITab> tabs = new ArrayList<ITab>();
        // Checkliste
        tabs.add(new ITab()
        {
            // Holds the checklist built by getPanel; it stays null until the panel is first
            // created, and the title and action models read it lazily.
            private Checklist<ChecklistItem, GenericTaggingAttachmentContent> checklist;
            
            private static final long serialVersionUID = 1L;

            @Override
            public WebMarkupContainer getPanel(String containerId)
            {
                checklist = new Checklist<ChecklistItem, GenericTaggingAttachmentContent>(containerId, ChecklistItem.class, getModel())
                {
                    private static final long serialVersionUID = 1L;
                    
                    @Override
                    protected Collection<AbstractAction> createReadItemActions(
                            IModel<ChecklistItem> checklistItemModel)
                    {
                        // The checklist model is created here rather than passing the checklist
                        // itself, so it resolves to the current field value when read.
                        return createChecklistItemActions(checklistItemModel,
                                new Model<Checklist<ChecklistItem, GenericTaggingAttachmentContent>>()
                                {
                                    private static final long serialVersionUID = 1L;

                                    @Override
                                    public Checklist<ChecklistItem, GenericTaggingAttachmentContent> getObject()
                                    {
                                        return checklist;
                                    }
                                });
                    }
                };
                checklist.setEditMode(editMode);
                // Hour tracking is enabled only when the content implements IHourTracking, as
                // checked by isUseHourTracking.
                checklist.setUseHourTracking(isUseHourTracking());
                return checklist;
            }

            @Override
            public IModel<String> getTitle()
            {
                // Before getPanel has run, this model returns null and ChecklistTabModel falls
                // back to the plain label without a percentage.
                return new ChecklistTabModel<ChecklistItem,GenericTaggingAttachmentContent>(
                        new Model<Checklist<ChecklistItem, GenericTaggingAttachmentContent>>()
                        {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public Checklist<ChecklistItem, GenericTaggingAttachmentContent> getObject()
                            {
                                return checklist;
                            }
                        });
            }

            @Override
            public boolean isVisible()
            {
                return isChecklistVisible();
            }
        });
        // Kommentare
        tabs.add(new ITab()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public WebMarkupContainer getPanel(String containerId)
            {
                CommentListPanel comments = new CommentListPanel(containerId, getModel(), editMode);
                // The tab title already shows the comment count, so the list's own title is
                // hidden.
                comments.setTitleVisible(false);
                comments.setLinkBrowser(true);
                comments.setSortOrder(SortOrder.ASCENDING);
                return comments;
            }

            @Override
            public IModel<String> getTitle()
            {
                // The locale is taken once when the title model is created, not on each render.
                return new CommentTabModel(getModel(), getLocale());
            }

            @Override
            public boolean isVisible()
            {
                return isCommentsVisible();
            }
        });
        
        // Attachments
        tabs.add(new ITab()
        {
            private static final long serialVersionUID = 1L;
            // These property expressions are resolved by name against the content's getters for
            // attachments, images and imageThumbs, so renaming those getters breaks the tab only
            // at runtime.
            private BinaryArrayModel binaries = new BinaryArrayModel(new PropertyModel<IBinary[]>(
                    getModel(), "attachments"));
            private ImageArrayModel images = new ImageArrayModel(new PropertyModel<IImage[]>(getModel(),
                    "images"));
            private ImageArrayModel imageThumbs = new ImageArrayModel(new PropertyModel<IImage[]>(
                    getModel(), "imageThumbs"));

            @Override
            public WebMarkupContainer getPanel(String containerId)
            {
                // The same three array models are shared by every panel this tab builds, because
                // they are fields of the tab.
                return new BinaryContainer(containerId, editMode, images,
                        imageThumbs, binaries)
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void onRemove(AjaxRequestTarget target)
                    {
                        // Re-rendering the whole footer on Ajax requests also refreshes the file
                        // tab title and the attachments tab visibility; without Ajax there is no
                        // target to add to.
                        if (target != null)
                        {
                            target.add(FooterPanel.this);
                        }
                        super.onRemove(target);
                    }
                    @Override
                    public void onUpload(AjaxRequestTarget target)
                    {
                        if (target != null)
                        {
                            // Same refresh as on removal, so the new file count shows in the tab
                            // title.
                            target.add(FooterPanel.this);
                        }
                        super.onUpload(target);
                    }
                };

            }

            @Override
            public IModel<String> getTitle()
            {
                return new FileTabModel(getModel(), getLocale());
            }

            @Override
            public boolean isVisible()
            {
                return isAttachmentsVisible();
            }
        });
        // Bearbeiter
        tabs.add(new ITab()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public WebMarkupContainer getPanel(String containerId)
            {
                // Shows the modifier and modification date, matching the HistoryTabModel title.
                return new HistoryInfoPanel(containerId, getModel(), editMode);
            }

            @Override
            public IModel<String> getTitle()
            {
                return new HistoryTabModel(getModel(), 
                                                          getLocale());
            }

            @Override
            public boolean isVisible()
            {
                // Content that has not been saved yet has no editing history, so the tab stays
                // hidden for it even when editor info is enabled.
                if (isEditorInfoVisible() && !getModelObject().isNew())
                {
                    return true;
                }
                return false;
            }
        });
        
        return tabs;
    }

    /**
     * Liefert das Model des Footer-Panels
     * @return Das Model des Footer-Panels
     */
    @SuppressWarnings("unchecked")
    public IModel<GenericTaggingAttachmentContent> getModel()
    {
        // Unchecked cast: it assumes that the model given to the constructor holds a
        // GenericTaggingAttachmentContent.
        return (IModel<GenericTaggingAttachmentContent>)getDefaultModel();
    }

    /**
     * Liefere das Model-Object.
     * @return das Model-Object
     */
    public GenericTaggingAttachmentContent getModelObject()
    {
        return getModel().getObject();
    }
    
    /**
     * Attachmentsektion sollte angezeigt werden
     * @return true: Ja; false: Nein
     */
    public boolean isAttachmentsVisible()
    {
        // The flag set by setAttachmentsVisible is required; beyond it, edit mode shows the tab
        // even with no files, and otherwise at least one attachment or image is needed.
        if (attachmentsVisible)
        {
            if (editMode
                || ArrayUtils.isNotEmpty(getModelObject().getAttachments())
                || ArrayUtils.isNotEmpty(getModelObject().getImages()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checkliste sollte angezeigt werden
     * @return true: Ja; false: Nein
     */
    public boolean isChecklistVisible()
    {
        // Checklists are hidden for new content and for versions, whatever the flag says.
        if (checklistVisible && !getModelObject().isNew() && !getModelObject().isVersion())
        {
            return true;
        }
        return false;
    }

    /**
     * Kommentarsektion sollte angezeigt werden
     * @return true: Ja; false: Nein
     */
    public boolean isCommentsVisible()
    {
        // Same rule as the checklist: no comments for new content or versions.
        if (commentsVisible && !(getModelObject().isNew())
            && !(getModelObject().isVersion()))
        {
            return true;
        }
        return false;
    }

    /**
     * Editor und Aenderungsdatum sollten angezeigt werden
     * @return true: Ja; false: Nein
     */
    public boolean isEditorInfoVisible()
    {
        return editorVisible;
    }
    
    /**
     * Zeiterfassung in der Checkliste verwenden
     * @return true, wenn der Content Zeiterfassung unterstuetzt
     */
    public boolean isUseHourTracking()
    {
        // The type check runs on each call, so a model whose object changes type changes the
        // result.
        return getModelObject() instanceof IHourTracking;
    }

    @Override
    protected void onConfigure()
    {
        super.onConfigure();
        // Running in onConfigure recalculates visibility before every render, so changes in the
        // content or the flags take effect without extra calls.
        calculateVisibility();
    }
            
    @Override
    protected void onInitialize()
    {
        // The indices 0, 1 and 2 match the order in which createTabs adds the checklist, comment
        // and file tabs.
        List<IChecklistItem> checklist = getModelObject().getChecklist();
        if (checklist != null && checklist.size() > 0 
            && isChecklistVisible())
        {
            // A non-empty checklist takes precedence over comments and attachments.
            setSelectedTab(0);
        }
        else if (getModelObject().hasComments() && isChecklistVisible() && isCommentsVisible())
        {
            setSelectedTab(1);
        }
        else if (getModelObject().isAttachmentAvailable() && isChecklistVisible() && isCommentsVisible()
                 && isAttachmentsVisible())
        {
            setSelectedTab(2);
        }
        // The selection is made before the superclass initializes; when no branch matches, the tab
        // panel keeps its own default selection.
        super.onInitialize();
    }

    /**
     * Attachmentsektion soll angezeigt werden
     * @param attachmentsVisible true: Ja; false: Nein
     */
    public void setAttachmentsVisible(boolean attachmentsVisible)
    {
        this.attachmentsVisible = attachmentsVisible;
    }

    /**
     * Checkliste soll angezeigt werden
     * @param checklistVisible true: Ja; false: Nein
     */
    public void setChecklistVisible(boolean checklistVisible)
    {
        this.checklistVisible = checklistVisible;
    }

    /**
     * Kommentarsektion soll angezeigt werden
     * @param commentsVisible true: Ja; false: Nein
     */
    public void setCommentsVisible(boolean commentsVisible)
    {
        this.commentsVisible = commentsVisible;
    }

    /**
     * Editor und Aenderungsdatum sollen angezeigt werden
     * @param editorInfoVisible true: Ja; false: Nein
     */
    public void setEditorInfoVisible(boolean editorInfoVisible)
    {
        this.editorVisible = editorInfoVisible;
    }

    /**
     * Setzt den aktuellen Tab.
     * @param tab der Tab
     */
    public void setSelectedTab(int tab)
    {
        // The tab index must refer to a tab that createTabs has added; this method only passes the
        // index on to the tab panel.
        tabs.setSelectedTab(tab);
    }
}
