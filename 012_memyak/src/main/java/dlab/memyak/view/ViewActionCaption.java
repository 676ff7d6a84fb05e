/*
 * A caption panel that combines a title component with an action panel, whose ids must be "title"
 * and "actions" as the constructor's Arg checks require. The actions start out hidden, and
 * visibility is switched through the setters. A placeholder tag lets Ajax show the caption again
 * after it has been hidden.
 */
package dlab.memyak.view;

import dlab.util.arg.Arg;
import dlab.web.actions.list.ActionPanel;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.panel.Panel;

public class ViewActionCaption extends Panel {
    private static final long serialVersionUID = 1;
    private ActionPanel actions;
    private Component title;

    public ViewActionCaption(String id, Component title, ActionPanel actions) {
        super(id);
        Arg.notNull(title, "title");
        Arg.equal(title.getId(), "title", "title");
        Arg.notNull(actions, "actions");
        Arg.equal(actions.getId(), "actions", "actions");
        this.title = title;
        add(title);
        this.actions = actions;
        add(actions);
        setActionsVisible(false);
        setOutputMarkupPlaceholderTag(true);
    }

    public boolean isActionsVisible() {
        return this.actions.isVisibilityAllowed();
    }

    public boolean isTitleVisible() {
        return this.title.isVisibilityAllowed();
    }

    public void setActionsVisible(boolean actionVisible) {
        this.actions.setVisibilityAllowed(actionVisible);
    }

    public void setTitleVisible(boolean titleVisible) {
        this.title.setVisibilityAllowed(titleVisible);
    }
}
