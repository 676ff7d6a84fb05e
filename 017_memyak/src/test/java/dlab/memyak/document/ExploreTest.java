package dlab.memyak.document;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.generic.GenericDocumentEditablePage;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

public class ExploreTest extends MemyakTestBase {

	static void dump(String filter) {
		tester.getLastRenderedPage().visitChildren(new IVisitor<Component, Void>() {
			public void component(Component c, IVisit<Void> v) {
				String p = c.getPageRelativePath();
				if (p.contains(filter)) System.out.println("PATH " + p + " " + c.getClass().getName() + (c.isVisibleInHierarchy() ? "" : " (hidden)"));
			}
		});
	}

	@Test
	public void explore() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ExploreSpace2", GenericWorkspaceTemplate.class);
		String path = DocumentTemplate.createContentPath(GenericDocumentTemplate.class, "ExploreSpace2", java.util.Locale.ENGLISH);
		tester.startPage(new GenericDocumentEditablePage(new WorkspaceName("ExploreSpace2"), null, new ContentPath(path)));
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:subject", "First doc");
		form.setValue("dialogContent:tagging", "alpha beta");
		tester.getRequest().setUseMultiPartContentType(true);
		form.submitLink("dialogActions:actionList:0:action:actionLink", false);
		String tabs = "dialogContent:footerPanel:tabs:wrappedTabPanel:";
		tester.clickLink(tabs + "tabs-container:tabs:1:link");
		String cl = tabs + "panel:commentListWrapper:";
		tester.clickLink(cl + "bottomCreateCommentAction:actionLink");
		dump("bottomCommentEditPanel:commentForm:commentEditActions");
		FormTester cf = tester.newFormTester(cl + "bottomCommentEditPanel:commentForm");
		cf.setValue("comment", "A first comment");
		tester.executeAjaxEvent(cl + "bottomCommentEditPanel:commentForm:commentEditActions:actionList:0:action:actionLink", "click");
		System.out.println("RESP>>>" + tester.getLastResponseAsString());
		dump("commentList");
	}
}
