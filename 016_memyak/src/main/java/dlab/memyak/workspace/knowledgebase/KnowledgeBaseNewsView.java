/*
 * News view that keeps GenericNewsView's behaviour and only swaps its display panel for
 * KnowledgeBaseNewsViewPanel.
 */
package dlab.memyak.workspace.knowledgebase;

import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.ViewPanel;

public class KnowledgeBaseNewsView extends GenericNewsView {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends ViewPanel> getDisplayClass() {
		return KnowledgeBaseNewsViewPanel.class;
	}
}
