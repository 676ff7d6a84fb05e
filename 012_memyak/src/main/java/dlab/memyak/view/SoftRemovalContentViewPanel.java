package dlab.memyak.view;

import dlab.api.content.query.Scope;
import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.actions.ViewRecoverDocumentActionLink;
import dlab.web.actions.AbstractAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel of the soft-removal view: the soft removed documents of the workspace, each with an
 * action restoring it.
 */
public class SoftRemovalContentViewPanel extends GenericContentViewPanel {

	private static final long serialVersionUID = 1L;

	public SoftRemovalContentViewPanel(String id) {
		super(id);
		getContentProvider().setSoftRemovalContent(true);
		getContentProvider().setDefaultContentScope(Scope.DESCENDANTS);
	}

	/**
	 * Open and restore instead of open and remove.
	 */
	@Override
	protected List<AbstractAction> createActions(IGenericContent content, String anchor) {
		List<AbstractAction> actionList = new ArrayList<AbstractAction>();
		actionList.add(createOpenLink(content, anchor));
		actionList.add(new ViewRecoverDocumentActionLink(content));
		return actionList;
	}
}
