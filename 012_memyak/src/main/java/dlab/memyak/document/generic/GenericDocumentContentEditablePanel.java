/*
 * Builds the edit form for a generic document, binding every input to the one content model the
 * panel receives. Identifier, subject, abstract and tagging inputs each get a SmartLabel caption
 * from the panel's string resources. Status, tasks, body and footer go to sub-panels that take the
 * model directly. The abstract field and the body editor both get a LinkBrowser tied to the
 * content's workspace name.
 */
package dlab.memyak.document.generic;

import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.task.TaskEditablePanel;
import dlab.memyak.url.LinkBrowser;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;
import dlab.web.tagging.TaggingTextArea;
import dlab.web.text.FormattedTextPanel;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class GenericDocumentContentEditablePanel extends Panel {

        private static final long serialVersionUID = 1L;

        public GenericDocumentContentEditablePanel(String id,  IModel<GenericTaggingAttachmentContent> model) {
                super(id, model);
                init();
        }
        
        /**
         * The unchecked cast holds because the constructor passes its typed model to super. Every
         * child below reads the content through this method.
         */
        private IModel<GenericTaggingAttachmentContent> getModel() {
                return (IModel<GenericTaggingAttachmentContent>) getDefaultModel();
        }

        private void init() {

                // No model is given here, so the value comes from a model inherited from an
                // enclosing component. The same holds for subject and abstract.
                TextField<String> _identifier = new TextField<String>("identifier");
                this.add(_identifier);
                _identifier.add(new Hint(new StringResourceModel("identifierHint", this, null)));
                SmartLabel _identiferLabel = new SmartLabel("identifierLabel", new StringResourceModel("identifierLabel", this, null), _identifier);
                this.add(_identiferLabel);

                TextArea<String> _subject = new TextArea<String>("subject");
                _subject.add(new ExpandingTextAreaBehavior());
                // Subject is the only required input, so validation fails while it is empty. It
                // also takes the top access key from the application's navigation config, and the
                // initial focus.
                _subject.setRequired(true);
                _subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
                SmartLabel _subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null), _subject);
                this.add(_subject);
                this.add(_subjectLabel);
                _subject.add(new Focus(true));

                TextArea<String> _abstract = new TextArea<String>("abstract");
                _abstract.add(new ExpandingTextAreaBehavior());
                this.add(_abstract);
                SmartLabel _abstractLabel = new SmartLabel("abstractLabel", new StringResourceModel("abstractLabel", this, null), _abstract);
                this.add(_abstractLabel);
                // The workspace name comes from the content model itself, so link lookup follows
                // the document's own workspace.
                _abstract.add(new LinkBrowser(new WorkspaceNameModel(getModel())));

                CustomStatusCheckList _customStatus = new CustomStatusCheckList("customStatus", getModel());
                this.add(_customStatus);

                TaskEditablePanel _todo = new TaskEditablePanel("toDoPanel", getModel());
                this.add(_todo);

                // Unlike the fields above, tagging is bound explicitly to the tagging property
                // through a PropertyModel.
                TaggingTextArea _tagging = new AutoCompleteTaggingTextArea("tagging", new PropertyModel(getModel(), "tagging"));
                this.add(_tagging);
                SmartLabel _taggingLabel = new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), _tagging);
                this.add(_taggingLabel);

                IModel<String> _body = new PropertyModel(getModel(), "body");
                // Overriding createEditorBehavior gives the body editor the same kind of
                // LinkBrowser as the abstract field. It reads the outer panel's model when the
                // behavior is created.
                FormattedTextPanel _bodyPanel = new FormattedTextPanel("body", _body, new SubjectModel(getModel()), true) {

                        private static final long serialVersionUID = 1L;

                        @Override
                        public Behavior createEditorBehavior() {
                                return new LinkBrowser(new WorkspaceNameModel(GenericDocumentContentEditablePanel.this.getModel()));
                        }
                };
                this.add(_bodyPanel);

                // Passes true where the read-only content panel passes false for the same footer.
                FooterPanel _footer = new FooterPanel("footerPanel", getModel(), true);
                add(_footer);
        }
}
