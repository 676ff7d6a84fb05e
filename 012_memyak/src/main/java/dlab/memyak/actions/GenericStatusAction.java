/*
 * Shows a drop-down for the status of a content item and writes the choice back. StatusModel reads
 * the "status" field from the lazy mapper while no content object is loaded, and reads from the
 * content otherwise. Writing first loads the content on demand. On each drop-down update the
 * component calls store, then the onUpdate hook, then the field's own handling. Visibility follows
 * the "taskControlEnabled" flag.
 */
package dlab.memyak.actions;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.status.IStatusConsumer;
import dlab.api.status.IStatusControl;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.status.DropDownStatusField;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * компонент установки статуса контента
 */

public class GenericStatusAction extends AbstractGenericAction {

    private static final long serialVersionUID = 1L;

    /**
     * Lets the drop-down render from lazy data alone; the full content is only touched once it is
     * present.
     */
    private class StatusModel implements IModel<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public void detach() {
        }

        @Override
        public String getObject() {
            if (hasLazyObject() && !hasContentObject()) {
                return getLazy().getString("status");
            } else {
                return getContent().getStatus();
            }
        }

        @Override
        public void setObject(String object) {
            // The status is written to getContent() and never to the lazy mapper, so the content
            // is loaded before the write.
            loadContentOnDemand();
            getContent().setStatus(object);
        }

    }

    /**
     * Only the lazy-mapper constructors set this; the model-based constructors leave it null.
     */
    private IStatusConsumer statusControl;

    public GenericStatusAction(IModel<? extends IGenericContent> content, boolean preloadContent) {
        super(content, preloadContent);
        init();
    }

    public GenericStatusAction(String id, IModel<? extends IGenericContent> content, boolean preloadContent) {
        super(id, content, preloadContent);
        init();
    }

    public GenericStatusAction(ILazyContentMapper<? extends IGenericContent> lazy, IStatusControl statusControl) {
        super(lazy);
        this.statusControl = statusControl;
        init();
    }

    public GenericStatusAction(String id, ILazyContentMapper<? extends IGenericContent> lazy, IStatusControl statusControl) {
        super(id, lazy);
        this.statusControl = statusControl;
        init();
    }

    private void init() {
        // With a placeholder tag, an Ajax refresh can still find this component in the page even
        // while it is hidden by onConfigure.
        setOutputMarkupPlaceholderTag(true);
        // The status choices come from statusControl when one was given, else from the model that
        // createPreloadContentModel builds.
        add(new DropDownStatusField("statusField", new StatusModel(), statusControl != null ? Model.of(statusControl) : createPreloadContentModel()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onUpdate(AjaxRequestTarget target) {
                // store runs before the onUpdate hook, so the refresh broadcast in onUpdate goes
                // out only after the new status has been passed to store.
                GenericStatusAction.this.store(target);
                GenericStatusAction.this.onUpdate(target);
                super.onUpdate(target);
            }
        });
    }

    @Override
    protected void onConfigure() {
        super.onConfigure();
        // A lazy object takes priority here even when content is already loaded, unlike
        // StatusModel, which switches to the content once it exists.
        if (hasLazyObject()) {
            setVisibilityAllowed(getLazy().getBoolean("taskControlEnabled"));
        } else {
            setVisibilityAllowed(getContent().isTaskControlEnabled());
        }
    }

    /**
     * Может быть переопределено для реализации дополнительной логики
     */
    protected void onUpdate(AjaxRequestTarget target) {        
        // Default hook: a breadth-first RefreshAjaxTargetEvent to the page lets other components
        // add themselves to the same Ajax target.
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));        
    }

}
