/*
 * Template for test case documents. It reuses BurndownTaskContent as its content class and default
 * content, so a new test case gets the task defaults for to-do and current sprint. It routes
 * display and edit to the test case pages and is keyed as TestCase.
 */
package dlab.memyak.document.burndowntest;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.document.burndowntask.BurndownTaskContent;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class BurndownTestCaseTemplate extends DocumentTemplate<BurndownTaskContent> {
    private static final long serialVersionUID = 1L;

    @Override
    public BurndownTaskContent createDefaultContent(Locale locale) {
        return new BurndownTaskContent();
    }

    @Override
    public Class<BurndownTaskContent> getContentClass() {
        return BurndownTaskContent.class;
    }

    public Class<? extends IDocument<BurndownTaskContent>> getDisplayClass(String workspaceName) {
        return BurndownTestCasePage.class;
    }

    public Class<? extends IEditableDocument<BurndownTaskContent>> getEditClass(String workspaceName) {
        return BurndownTestCaseEditablePage.class;
    }

    public String getShortKey() {
        return "TestCase";
    }

    public boolean isSupportCustomStatus() {
        // Custom statuses are off here, as they are for tasks.
        return false;
    }
}
