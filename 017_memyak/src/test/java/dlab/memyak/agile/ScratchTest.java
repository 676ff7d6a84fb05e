package dlab.memyak.agile;

import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.Page;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;

public class ScratchTest extends MemyakTestBase {

	static int n = 0;

	static void dump(String tag) throws Exception {
		Page p = tester.getLastRenderedPage();
		try (PrintWriter w = new PrintWriter(new FileWriter("/tmp/c8-" + tag + ".txt"))) {
			w.println("PAGE " + p.getClass().getName());
			p.visitChildren(new IVisitor<Component, Void>() {
				public void component(Component c, IVisit<Void> v) {
					String m = "";
					try { Object o = c.getDefaultModelObject(); m = o == null ? "" : String.valueOf(o); } catch (Throwable t) { m = "!" + t; }
					if (m.length() > 60) m = m.substring(0, 60);
					w.println(c.getPageRelativePath() + "  " + c.getClass().getName() + (c.isVisibleInHierarchy() ? "" : " [hidden]") + "  " + m.replace('\n', ' '));
				}
			});
			w.println("=====HTML");
			w.println(tester.getLastResponseAsString());
		}
	}

	@Test
	public void explore() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrDev", DevelopmentWorkspaceTemplate.class);
		tester.startPage(WorkspaceDispatcher.class, new PageParameters().set(0, "ScrDev"));
		dump("dev");
		select("alphaNav:actionList:7:action:templateNav", "dlab.memyak.document.userstory.UserStoryTemplate");
		dump("us");
		org.apache.wicket.util.tester.FormTester f = tester.newFormTester("dialogForm");
		f.setValue("dialogContent:subject", "Story one");
		f.setValue("dialogContent:storyPointsText", "5");
		f.setValue("dialogContent:scheduledForSprint", "2");
		f.setValue("dialogContent:scheduledReleaseOrVersion", "R1");
		tester.getRequest().setUseMultiPartContentType(true);
		f.submitLink("dialogActions:actionList:0:action:actionLink", false);
		dump("ussaved");
	}

	static void select(String path, String value) {
		org.apache.wicket.markup.html.form.FormComponent<?> c = (org.apache.wicket.markup.html.form.FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		tester.getRequest().setParameter(c.getInputName(), value);
		tester.executeAjaxEvent(c, "change");
		if (tester.getLastRenderedPage() != null && tester.getLastResponse().isRedirect()) {}
	}
}
