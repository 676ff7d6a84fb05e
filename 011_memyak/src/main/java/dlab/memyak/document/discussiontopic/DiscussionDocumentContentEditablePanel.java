/*
 * Builds the edit form for a discussion topic: a required subject, an abstract, custom status
 * checkboxes, tagging, a formatted body and a footer, all bound to this panel's content model. The
 * subject and abstract text areas get no model of their own, so their values come from a model
 * inherited from an enclosing component, as Wicket does for components without a model. The
 * abstract and the body editor both get a link browser scoped to the workspace derived from the
 * same model, and each labelled input is paired with a SmartLabel.
 */
package dlab.memyak.document.discussiontopic;

import dlab.api.content.tagging.ITagging;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.url.LinkBrowser;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.label.SmartLabel;
import dlab.web.text.FormattedTextPanel;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class DiscussionDocumentContentEditablePanel extends Panel {
    private static final long serialVersionUID = 1L;

    /**
     * The child components are built at once by init(), so the model must already be set by
     * super(id, model) before init runs.
     */
    public DiscussionDocumentContentEditablePanel(String id, IModel<? extends GenericTaggingAttachmentContent> model) {
        super(id, model);

        init();
    }

    private IModel<? extends GenericTaggingAttachmentContent> getModel() {
        return (IModel<? extends GenericTaggingAttachmentContent>) getDefaultModel();
    }

    private GenericTaggingAttachmentContent getModelObject() {
        return (GenericTaggingAttachmentContent) getDefaultModelObject();
    }

    /**
     * Falls back to the creator's uid when no created name is stored; with name null and uid "u1"
     * the result is "u1".
     */
    public String getTopicAuthor() {
        return getModelObject().getCreatedName() != null ? getModelObject().getCreatedName() : getModelObject().getCreatedUid();
    }

    /**
     * Formats the creation date with the panel's current locale.
     */
    public String getTopicCreated() {
        return StringUtils.toString(getModelObject().getCreatedDate(), getLocale());
    }

    private void init() {
        TextArea<String> subjectArea = new TextArea<String>("subject");
        // A required subject makes form validation reject an empty value before anything is saved.
        subjectArea.setRequired(true);
        subjectArea.add(new ExpandingTextAreaBehavior());
        // The access key comes from the application's navigation config, so pressing it jumps to
        // the subject field.
        subjectArea.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
        // The label is given the text area so the two are linked; the label text comes from the
        // "subjectLabel" resource key.
        SmartLabel subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null), subjectArea);
        subjectArea.add(new Focus(true));
        add(subjectArea);
        add(subjectLabel);

        TextArea<String> abstractArea = new TextArea<String>("abstract");
        abstractArea.add(new ExpandingTextAreaBehavior());
        // The link browser is scoped to the workspace named by a model built from the same content
        // model.
        abstractArea.add(new LinkBrowser(new WorkspaceNameModel(getModel())));

        add(abstractArea);
        add(new SmartLabel("abstractLabel", new StringResourceModel("abstractLabel", this, null), abstractArea));

        add(new CustomStatusCheckList("customStatus", getModel()));
        // Tags are read and written through the "tagging" property of the content.
        AutoCompleteTaggingTextArea taggingArea = new AutoCompleteTaggingTextArea("tagging", new PropertyModel<ITagging>(getModel(), "tagging"));
        add(taggingArea);
        add(new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), taggingArea));

        FormattedTextPanel bodyPanel = new FormattedTextPanel("body", new PropertyModel<String>(getModel(), "body"),
                new SubjectModel(getModel()), true) {
            private static final long serialVersionUID = 1L;

            // The panel's content model is named with the outer class, so the call goes to this
            // panel's getModel and not to a method of the anonymous FormattedTextPanel.
            public Behavior createEditorBehavior() {
                return new LinkBrowser(new WorkspaceNameModel(DiscussionDocumentContentEditablePanel.this.getModel()));
            }
        };

        add(bodyPanel);

        // The footer gets true here, where the read-only content panel passes false.
        add(new FooterPanel("footerPanel", getModel(), true));
    }
}
