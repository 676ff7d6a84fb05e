/*
 * Workspace page for agile development, built on the generic task workspace page. It adds burndown
 * styling and dialog actions for reported-by navigation, sprint and release navigation, and
 * editing the current sprint and release. Each burndown action gets its own workspace-name model.
 * Both edit actions broadcast a page refresh before handing on to the inherited submit.
 */
package dlab.memyak.workspace.development;

import dlab.memyak.burndown.BurndownConfigModel;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.burndown.BurndownEditCurrentReleaseAction;
import dlab.memyak.burndown.BurndownEditCurrentSprintAction;
import dlab.memyak.burndown.BurndownReleaseNavigation;
import dlab.memyak.burndown.BurndownSprintNavigation;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.problemrecord.ReportedByNavigation;
import dlab.memyak.workspace.generic.GenericTaskWorkspacePage;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.events.RefreshAjaxTargetEvent;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.Form;

public class DevelopmentWorkspacePage extends GenericTaskWorkspacePage {

	private static final long serialVersionUID = 1L;

	public DevelopmentWorkspacePage(WorkspaceName workspaceName) {
		super(workspaceName);
		init();
	}

	private void init() {
		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));
		addDialogAction(new ReportedByNavigation());
		
		addDialogAction(new BurndownSprintNavigation(new WorkspaceNameModel()));

		addDialogAction(new BurndownReleaseNavigation(new WorkspaceNameModel()));
		addDialogAction(new BurndownEditCurrentSprintAction(new WorkspaceNameModel()) {
			private static final long serialVersionUID = 1L;
	
			@Override
			public boolean onInputSubmit(AjaxRequestTarget target, Form<?> form) {
				// Broadcast.BREADTH spreads the event from the page through its children level by
				// level, carrying the Ajax target for repainting.
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(
						target));
				return super.onInputSubmit(target, form);
			}
		}, 50);
		addDialogAction(new BurndownEditCurrentReleaseAction(
				new WorkspaceNameModel()) {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean onInputSubmit(AjaxRequestTarget target, Form<?> form) {
				// Same page-wide refresh for the current-release edit, sent before the inherited
				// submit runs.
				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(
						target));
				return super.onInputSubmit(target, form);
			}
		}, 51);
	}

	/**
	 * Creates a new BurndownConfigModel on every call and reads its sprint number.
	 */
	public int getCurrentSprint() {
		BurndownConfigModel _model = new BurndownConfigModel(
				new WorkspaceNameModel());
		return _model.getSprintNumber();
	}

}
