/*
 * Shows a generic document read-only, from the same kind of content model the edit panel uses.
 * Status and the condenser sit directly on the panel. Tasks and tags sit inside a wrapper carrying
 * a CondenseEventSink, so only those two are grouped under condense handling. Abstract, body and
 * footer are added outside the wrapper, and abstract and body render as formatted text rather than
 * editors.
 */
package dlab.memyak.document.generic;

import dlab.api.content.ocm.IVersionContent;
import dlab.memyak.condenser.Condenser;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.memyak.task.TaskPanel;
import dlab.web.events.CondenseEventSink;
import dlab.web.text.FormattedText;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

public class GenericDocumentContentPanel extends Panel {

    private static final long serialVersionUID = 1L;

    public GenericDocumentContentPanel(String id, IModel<GenericTaggingAttachmentContent> model) {
        super(id, model);
        init();
    }
    
    /**
     * Returns a fresh model whose getObject reads the panel's default model object on every call.
     * This way the primary-tag model always sees the panel's current content.
     */
    private IModel<IVersionContent> getContentModel() {
        return new Model<IVersionContent>() {
            private static final long serialVersionUID = 1L;
            @Override
            public IVersionContent getObject() {
                return GenericDocumentContentPanel.this.getModelObject();
            }
        };
    }

    private IModel<GenericTaggingAttachmentContent> getModel() {
        return (IModel<GenericTaggingAttachmentContent>) getDefaultModel();
    }
    
    private GenericTaggingAttachmentContent getModelObject() {
        return (GenericTaggingAttachmentContent) getDefaultModelObject();
    }

    private void init() {
        CustomStatus _status = new CustomStatus("customStatus", getModel());
        this.add(_status);

        // The anonymous subclass takes the condenser's summary from
        // getGenericContentCondensedInfo. The workspace name again comes from the content model.
        Condenser _condenser = new Condenser("condenser", "documentCondensed", new WorkspaceNameModel(getModel()), getModel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getCondensedInfo() {
                return getGenericContentCondensedInfo();
            }

        };
        this.add(_condenser);

        WebMarkupContainer _condenseWrapper = new WebMarkupContainer("condenseWrapper");
        _condenseWrapper.add(new CondenseEventSink());
        this.add(_condenseWrapper);

        TaskPanel _todo = new TaskPanel("toDoPanel", getModel());
        _condenseWrapper.add(_todo);

        // Tags are labelled with the workspace name. PrimaryTagModel resolves the primary tag from
        // the whole content together with its tagging property.
        LabeledTagSet _tagging = new LabeledTagSet("tagging", new PropertyModel<String>(getModel(), "workspaceName"), new PrimaryTagModel(getContentModel(), new PropertyModel(getModel(), "tagging")));
        _condenseWrapper.add(_tagging);

        FormattedText _abstract = new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false);
        this.add(_abstract);

        FormattedText _body = new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false);
        this.add(_body);

        FooterPanel _footer = new FooterPanel("footerPanel", getModel(), false);
        add(_footer);
    }
}
