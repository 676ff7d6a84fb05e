/*
 * Builds the edit form for a license document. The form has a required, auto-expanding subject
 * field with the top access key and initial focus, a formatted body editor, an expanding abstract
 * area, a custom-status checklist and an editable footer. Every child works on the model given to
 * the constructor, which LicenseDocumentEditablePage supplies. The subject and abstract text areas
 * get no model of their own, so Wicket resolves their values from an inherited parent model by
 * component id.
 */
package dlab.memyak.document.license;

import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.memyak.url.LinkBrowser;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.label.SmartLabel;
import dlab.web.text.FormattedTextPanel;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class LicenseDocumentContentEditablePanel extends Panel {

    private static final long serialVersionUID = 1L;

    public LicenseDocumentContentEditablePanel(String id, IModel<LicenseContent> model) {
        super(id, model);
        init();
    }

    /**
     * Returns the default model under the base type GenericTaggingAttachmentContent through a raw
     * cast, so it can be handed to SubjectModel, CustomStatusCheckList and FooterPanel, which are
     * typed on that base class.
     */
    public IModel<GenericTaggingAttachmentContent> getModel() {
        return (IModel) getDefaultModel();
    }

    private void init() {

        TextArea<String> _subject = new TextArea<String>("subject");
        _subject.add(new ExpandingTextAreaBehavior());
        _subject.setRequired(true);
        _subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
        // The label is tied to the subject field and takes its text from the resource key
        // "subjectLabel" looked up relative to this panel.
        SmartLabel _subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null), _subject);
        this.add(_subject);
        this.add(_subjectLabel);
        _subject.add(new Focus(true));

        // COMPONENT - Body
        FormattedTextPanel _body = new FormattedTextPanel("body", new PropertyModel<String>(getModel(), "body"), new SubjectModel(getModel()), true) {

            private static final long serialVersionUID = 1L;

            @Override
            public Behavior createEditorBehavior() {
                // The qualified this makes the call use the enclosing panel's model rather than a
                // member of the anonymous FormattedTextPanel subclass, so the editor's LinkBrowser
                // works on this document's workspace name.
                return new LinkBrowser(new WorkspaceNameModel(LicenseDocumentContentEditablePanel.this.getModel()));
            }
        };
        this.add(_body);
        TextArea<String> _abstract = new TextArea<String>("abstract");
        _abstract.add(new ExpandingTextAreaBehavior());
        this.add(_abstract);
        SmartLabel _abstractLabel = new SmartLabel("abstractLabel", new StringResourceModel("abstractLabel", this, null), _abstract);
        this.add(_abstractLabel);
        // The abstract gets the same LinkBrowser, built on the workspace name, but it is added
        // directly as a behaviour because a plain TextArea has no editor hook.
        _abstract.add(new LinkBrowser(new WorkspaceNameModel(getModel())));

        Component customStatus = new CustomStatusCheckList("customStatus", getModel());
        this.add(customStatus);

        // The true flag marks the footer as the editable variant, where the read-only panel passes
        // false; its checklist and attachment sections are hidden for licenses.
        FooterPanel footer = new FooterPanel("footerPanel", getModel(), true);
        footer.setChecklistVisible(false);
        footer.setAttachmentsVisible(false);
        this.add(footer);
    }

}
