/*
 * Knowledge-base workspace template built on the generic workspace. It offers information objects
 * as its only document type, returns DisabledStatusPriorityControl for both status and priority,
 * and opens on KnowledgeBaseView. The view list adds a news view and the soft-removal view to that
 * content view, and the column queries taken from the generic template are hidden.
 */
package dlab.memyak.workspace.knowledgebase;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.document.informationobject.InformationObjectTemplate;
import dlab.memyak.templating.DisabledStatusPriorityControl;
import dlab.memyak.templating.TemplateDocumentation;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KnowledgeBaseWorkspaceTemplate extends GenericWorkspaceTemplate {

	private static final long serialVersionUID = 1L;

	@Override
	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
		// A new list is built on each call, and the workspace name does not affect the result.
		List<IDocumentTemplate<?>> _templates = new ArrayList<IDocumentTemplate<?>>();
		_templates.add(new InformationObjectTemplate());
		return _templates;
	}

	@Override
	public Class<? extends IPriorityControl> getPriorityControlClass() {
		// The same class is returned here and by getStatusControlClass, so one control class
		// covers both priority and status.
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public IView getDefaultView(String workspaceName) {
		return new KnowledgeBaseView();
	}

	public Set<ITemplateDocumentation> getTemplateDocumentation() {
		Set<ITemplateDocumentation> _docuSet = new HashSet<ITemplateDocumentation>();
		// The entry pairs a fixed documentation id with a JSON resource name. this.getClass()
		// yields the runtime class, so a subclass inheriting this method would pass its own class.
		TemplateDocumentation _docu = new TemplateDocumentation("DOK_Wissensbasis", this.getClass(), "DOK_WB.json");
		_docuSet.add(_docu);
		return _docuSet;
	}

	public List<IView> getViews(String workspaceName) {
		List<IView> _views = new ArrayList<IView>();
		// The first entry matches getDefaultView's type but is a separate instance.
		_views.add(new KnowledgeBaseView());
		_views.add(new KnowledgeBaseNewsView());
		_views.add(new SoftRemovalView());
		return _views;
	}

    @Override
    public ColumnQueries getColumnQueries() {
        // Reuses whatever the generic template builds and only marks it invisible, leaving its
        // columns unchanged.
        ColumnQueries columnQueries = super.getColumnQueries();
        columnQueries.setVisible(false);
        return columnQueries;
    }

}
