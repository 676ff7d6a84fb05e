/*
 * Renders a journal document read-only: custom status, a condenser, then tasks, tags, customer and
 * partner inside a wrapper that listens for condense events, followed by the abstract, body and
 * footer. Every child reads the same JournalContent model. Customer and partner get explicit
 * labels; the general tagging goes through a primary-tag model that also sees the whole content.
 */
package dlab.memyak.document.crm.journal;

import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.tagging.ITagging;
import dlab.memyak.condenser.Condenser;
import dlab.memyak.content.location.WorkspaceNameModel;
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
import org.apache.wicket.model.StringResourceModel;

public class JournalDocumentContentPanel extends Panel {

    private static final long serialVersionUID = 1L;

    public JournalDocumentContentPanel(String id, IModel<JournalContent> model) {
        super(id, model);
        init();
    }

    /**
     * Returns a new model whose getObject reads the panel's current model object on each call, so
     * a replaced content object is picked up.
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

    private IModel<JournalContent> getModel() {
        return (IModel<JournalContent>) getDefaultModel();
    }

    private JournalContent getModelObject() {
        return (JournalContent) getDefaultModelObject();
    }

    private void init() {

        CustomStatus _customStatus = new CustomStatus("customStatus", getModel());
        add(_customStatus);
        
        // The condensed summary is delegated to getGenericContentCondensedInfo, tied to the
        // content's workspace name and model.
        Condenser _condenser = new Condenser("condenser", "documentCondensed", new WorkspaceNameModel(getModel()), getModel()) {

            private static final long serialVersionUID = 1L;

            @Override
            public String getCondensedInfo() {
                return getGenericContentCondensedInfo();
            }
        };
        add(_condenser);

        // Only the children added to this wrapper get the CondenseEventSink; status, the abstract,
        // the body and the footer sit directly on the panel.
        WebMarkupContainer _condenseWrapper = new WebMarkupContainer("condenseWrapper");
        _condenseWrapper.add(new CondenseEventSink());
        add(_condenseWrapper);
        
        TaskPanel _toDoPanel = new TaskPanel("toDoPanel", getModel());
        _condenseWrapper.add(_toDoPanel);
        
        // Unlike customer and partner, the general tagging is wrapped in PrimaryTagModel together
        // with the whole content.
        LabeledTagSet _tagging = new LabeledTagSet("tagging", new PropertyModel<String>(getModel(), "workspaceName"),
        		new PrimaryTagModel(getContentModel(), 
        				new PropertyModel<ITagging>(getModel(), "tagging")));
        _condenseWrapper.add(_tagging);
        
        LabeledTagSet _customer = new LabeledTagSet("customer", new PropertyModel<String>(getModel(), "workspaceName"),
        		new PropertyModel<ITagging>(getModel(), "customer"));
        _customer.setLabel(new StringResourceModel("customerLabel", this, null));
        _condenseWrapper.add(_customer);
        
        LabeledTagSet _partner = new LabeledTagSet("partner", new PropertyModel<String>(getModel(), "workspaceName"),
        		new PropertyModel<ITagging>(getModel(), "partner"));
        _partner.setLabel(new StringResourceModel("partnerLabel", this, null));
        _condenseWrapper.add(_partner);
        
        FormattedText _abstract = new FormattedText("abstract", 
				new PropertyModel<String>(getModel(), "abstract"), false);
		add(_abstract);
        
        FormattedText _body = new FormattedText("body", 
				new PropertyModel<String>(getModel(), "body"), false);
        add(_body);

        FooterPanel _footerPanel = new FooterPanel("footerPanel", getModel(), false);
        add(_footerPanel);
    }

}
