/*
 * Shows a discussion topic in read mode: a "created by" line, the tag set, the abstract, the
 * custom status, the body and the footer. Each value is read through a model on the panel's model,
 * so it is fetched when the page renders and not copied when the panel is built.
 */
package dlab.memyak.document.discussiontopic;

import dlab.api.content.tagging.ITagging;
import dlab.api.content.ocm.IVersionContent;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.text.FormattedText;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

/**
 * Panel displays discussion topic document content specified by model.
 */
public class DiscussionDocumentContentPanel extends Panel {
    private static final long serialVersionUID = 1L;

    /**
     * Fills the "createdBy" resource pattern with the creator's name and the creation date
     * formatted for the locale. The result is computed once per request and dropped on detach.
     * Unlike the edit panel, it uses only the created name, with no fallback to the uid.
     */
    private class CreatedLabelModel extends LoadableDetachableModel<String> {
        private static final long serialVersionUID = 1L;

        @Override
        protected String load() {
            return PropertyResource.getFormattedString(DiscussionDocumentContentPanel.class, getLocale(), "createdBy",
                    getModelObject().getCreatedName(), StringUtils.toString(getModelObject().getCreatedDate(), getLocale()));
        }
    }

    public DiscussionDocumentContentPanel(String id, IModel<DiscussionTopicContent> model) {
        super(id, model);

        init();
    }

    private IModel<DiscussionTopicContent> getModel() {
        return (IModel<DiscussionTopicContent>) getDefaultModel();
    }

    /**
     * Each call to getObject reads the panel's current default model object again, so the returned
     * model follows the panel's model and holds no snapshot of the content.
     */
    private IModel<IVersionContent> getContentModel() {
        return new Model<IVersionContent>() {
            private static final long serialVersionUID = 1L;

            @Override
            public IVersionContent getObject() {
                return getModelObject();
            }
        };
    }

    /**
     * DiscussionTopicContent extends GenericTaggingAttachmentContent, so this cast succeeds for
     * the model this panel is built with.
     */
    private GenericTaggingAttachmentContent getModelObject() {
        return (GenericTaggingAttachmentContent) getDefaultModelObject();
    }

    private void init() {
        Label createdLabel = new Label("createdInfo", new CreatedLabelModel());
        add(createdLabel);

        // The tag set gets the workspace name and the primary tag, which is worked out from the
        // content together with its tagging.
        add(new LabeledTagSet("tagging", new PropertyModel<String>(getModel(), "workspaceName"),
                new PrimaryTagModel(getContentModel(), new PropertyModel<ITagging>(getModel(), "tagging"))));
        add(new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false));


        add(new CustomStatus("customStatus", getModel()));
        add(new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false));
        // The footer gets false here, where the edit panel passes true.
        add(new FooterPanel("footerPanel", getModel(), false));
    }
}
