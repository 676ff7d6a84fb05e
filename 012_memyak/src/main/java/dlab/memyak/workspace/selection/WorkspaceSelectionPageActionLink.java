/*
 * Bookmarkable link to WorkspaceSelectionPage without page parameters, labelled from the resource
 * key "label".
 */
package dlab.memyak.workspace.selection;

import dlab.web.actions.BookmarkableActionLink;

import org.apache.wicket.model.StringResourceModel;

public class WorkspaceSelectionPageActionLink extends BookmarkableActionLink {
	private static final long serialVersionUID = 1L;

	public WorkspaceSelectionPageActionLink() {
		super(WorkspaceSelectionPage.class, null);
		this.setLabel(new StringResourceModel("label", this, null));
	}
}
