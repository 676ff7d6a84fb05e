/*
 * Builds the edit form for a product document. It has an identifier field with a hint, a required
 * expanding subject with the top access key and focus, a custom-status checklist, a Select2
 * multi-select of component names and a footer with checklist and attachments hidden. The
 * component selector reads and writes the product's component array through a single
 * ComponentsModel, which also feeds the ComponentChoiceProvider that searches component documents
 * in the product's workspace for suggestions.
 */
package dlab.memyak.document.product;

import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentListRequest;
import dlab.content.manager.ContentListRequest;
import dlab.content.query.Query;
import dlab.content.query.QueryTerm;
import dlab.memyak.document.component.ComponentDocumentTemplate;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;
import dlab.web.select.Select2Multi;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class ProductDocumentContentEditablePanel extends Panel {

    public ArrayList<String> list = new ArrayList<String>();

    private static final long serialVersionUID = 1L;

    /**
     * Created once in init and kept, so callers can reach the same model through
     * getComponentsModel, for example to build license data for this product.
     */
    private ComponentsModel componentsModel;

    public ProductDocumentContentEditablePanel(String id, IModel<ProductContent> model) {
        super(id, model);
        this.init();
    }

    private IContentListRequest<String> createValidatorRequest(String query) {

        IContentListRequest<String> request = (IContentListRequest) new ContentListRequest();
        request.setContentClass(String.class);
        request.setContentPath("/");
        request.setContentScope(Scope.DESCENDANTS);
        request.setSelectQueryScope(Scope.DESCENDANTS);

        request.setWorkspaceName(getModelObject().getWorkspaceName());
        request.setUser(DatenlaborSession.get().getUser());

        request.setSelectQuery(new Query("documentTemplateClassName", ComponentDocumentTemplate.class.getCanonicalName())
                .and(new QueryTerm("subject", query)));

        return request;
    }

    public ComponentsModel getComponentsModel() {
        return componentsModel;
    }

    /**
     * Casts the default model back to the ProductContent type passed to the constructor.
     */
    private IModel<ProductContent> getModel() {
        return (IModel<ProductContent>) getDefaultModel();
    }

    private ProductContent getModelObject() {
        return getModel().getObject();
    }

    private void init() {
        // The identifier and subject fields have no model of their own, so Wicket resolves their
        // values from an inherited parent model by component id.
        TextField<String> _identifier = new TextField<String>("identifier");
        this.add(_identifier);
        _identifier.add(new Hint(new StringResourceModel("identifierHint", this, null)));
        SmartLabel identifierLabel = new SmartLabel("identifierLabel", new StringResourceModel("identifierLabel", this, null), _identifier);
        this.add(identifierLabel);

        TextArea<String> _subject = new TextArea<String>("subject");
        _subject.add(new ExpandingTextAreaBehavior());
        _subject.setRequired(true);
        _subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
        SmartLabel _subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null), _subject);
        this.add(_subject);
        this.add(_subjectLabel);
        _subject.add(new Focus(true));

        Component customStatus = new CustomStatusCheckList("customStatus", getModel());
        this.add(customStatus);

        // The selector's value model and its suggestion provider share one ComponentsModel, so
        // selections and suggestions refer to the same product and workspace.
        componentsModel = new ComponentsModel(getModel());
        Select2Multi<String> components = new Select2Multi<String>("components", componentsModel, new ComponentChoiceProvider(componentsModel));
        this.add(components);

        // The label is tied to the multi-select so that its text from the resource key
        // "componentLabel" labels that component.
        SmartLabel componentLabel = new SmartLabel("componentLabel", new StringResourceModel("componentLabel", this, null), components);
        this.add(componentLabel);

        // The true flag selects the editable footer; its checklist and attachments are hidden, as
        // on the license panels.
        FooterPanel footer = new FooterPanel("footerPanel", getModel(), true);
        footer.setChecklistVisible(false);
        footer.setAttachmentsVisible(false);
        this.add(footer);
    }

}
