/*
 * Content view that keeps GenericContentView's behaviour and only swaps its display panel for
 * KnowledgeBaseViewPanel.
 */
package dlab.memyak.workspace.knowledgebase;

import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.ViewPanel;

public class KnowledgeBaseView extends GenericContentView {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return KnowledgeBaseViewPanel.class;
	}
}
