/*
 * Provides one shared Wicket CSS reference to kanban.css, located beside this class in its
 * package.
 */
package dlab.memyak.kanban.css;

import org.apache.wicket.request.resource.CssResourceReference;

public class KanbanCssReference extends CssResourceReference {

	private static final long serialVersionUID = 1L;
	public static final CssResourceReference INSTANCE = new KanbanCssReference();

	/**
	 * Private, so INSTANCE is the only reference created.
	 */
	private KanbanCssReference() {
		super(KanbanCssReference.class, "kanban.css");
	}
}
