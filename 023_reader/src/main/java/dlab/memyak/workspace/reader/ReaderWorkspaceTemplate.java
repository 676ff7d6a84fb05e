/*
 * Configures a reader workspace on top of GenericWorkspaceTemplate. It picks the default view and
 * page class by whether the workspace may be edited, offers one document template and plugs in
 * ReaderStatusControl for statuses. It also lists the available views and one documentation entry.
 * Each getter builds a new collection on every call, so callers can change the result without
 * affecting later calls.
 */
package dlab.memyak.workspace.reader;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.status.IStatusControl;
import dlab.memyak.kanban.view.KanbanStatisticsView;
import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.task.TaskView;
import dlab.memyak.templating.TemplateDocumentation;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.workspace.generic.GenericTaskWorkspacePage;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.memyak.workspace.reader.status.ReaderStatusControl;
import dlab.web.d3.D3Visualizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReaderWorkspaceTemplate extends GenericWorkspaceTemplate {

	private static final long serialVersionUID = 1L;

	@Override
	public IView getDefaultView(String workspaceName) {
		// Editors get ReaderContentView and everyone else gets ReaderView; getDisplayClass makes
		// the same split, so the two checks must stay in step.
		if (isAllowedToEditWorkspace(workspaceName)) {
			return new ReaderContentView();
		}
		
		return new ReaderView();
	}

	@Override
	public Class<? extends WorkspacePage> getDisplayClass(String workspaceName) {
		if (isAllowedToEditWorkspace(workspaceName)) {
			return GenericTaskWorkspacePage.class;
		}
		
		return ReaderWorkspacePage.class;
	}

	@Override
	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
		List<IDocumentTemplate<?>> templates = new ArrayList<>();
		templates.add(new ReaderDocumentTemplate());
		
		return templates;
	}

	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		return ReaderStatusControl.class;
	}

	@Override
	public List<IView> getViews(String workspaceName) {
		List<IView> views = new ArrayList<>();
		views.add(new ReaderContentView());
		views.add(new GenericNewsView());
		views.add(new SoftRemovalView());
		views.add(new TaskView());
		views.add(new KanbanView());
		
		// KanbanStatisticsView is left out when D3Visualizer.isIE() returns true, giving five
		// views in that case and six otherwise.
		if(!D3Visualizer.isIE()) {
			views.add(new KanbanStatisticsView());
		}
		
		return views;
	}

	@Override
	public Set<ITemplateDocumentation> getTemplateDocumentation() {
		Set<ITemplateDocumentation> docuSet = new HashSet<>();
		// The entry pairs a key with the runtime class from getClass() and the resource name
		// DOK_DLK.json, so a subclass would be paired with its own class.
		TemplateDocumentation docu = new TemplateDocumentation(
				"DOK_Dokumentleser_Kanban", getClass(), "DOK_DLK.json");
		docuSet.add(docu);

		return docuSet;
	}

}
