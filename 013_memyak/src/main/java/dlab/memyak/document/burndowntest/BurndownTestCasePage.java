/*
 * Display page for test cases, built like the task display page but bound to the test case
 * template. That template names this class as its display class.
 */
package dlab.memyak.document.burndowntest;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;
import dlab.memyak.document.burndowndocument.BurndownDocumentContentPanel;
import dlab.memyak.document.burndowntask.BurndownTaskContent;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class BurndownTestCasePage extends DocumentPage<BurndownTaskContent> {
    private static final long serialVersionUID = 1L;

    public BurndownTestCasePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
        super(workspaceName, contentId, contentPath);
    }

    @Override
    public Panel createDialogContent(String id) {
        // Test cases use the same read-only burndown panel as tasks, because their content is the
        // same BurndownTaskContent.
        return new BurndownDocumentContentPanel(id, (IModel) getModel());
    }

    public Class<? extends IDocumentTemplate<BurndownTaskContent>> getDocumentTemplateClass() {
        return BurndownTestCaseTemplate.class;
    }
}
