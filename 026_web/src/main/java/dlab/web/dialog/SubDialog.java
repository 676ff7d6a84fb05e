package dlab.web.dialog;

import dlab.util.text.StringUtils;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.img.CloseIcon;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * {@code Component} used to display dialog-like panels within a web-page.
 */
public class SubDialog extends Panel
{

    private static final long serialVersionUID = 1L;

    public static final String SUB_DIALOG_CONTENT = "subDialogContent";

    private WebMarkupContainer mask;

    private IModel<String> titleModel;

    private Label title;

    private AjaxLink<Void> close;

    /**
     * Base stacking level: the mask uses zIndex and the close link, title and content use zIndex +
     * 1 so they lie above it, e.g. 100 and 101.
     */
    private int zIndex = 100;

    private Component content;

    private IOnCloseCallback onCloseCallback;

    /**
     * Erzeugt den Dialog mit dem angegebenen z-index; der Dialog ist anfangs geschlossen.
     * 
     * @param id    - {@link org.apache.wicket.MarkupContainer} id
     * @param zIndex - {@code StackId}
     */
    public SubDialog(String id, int zIndex)
    {
        super(id);
        this.zIndex = zIndex;

        // Maske
        mask = new WebMarkupContainer("mask");
        add(mask);
        // The mask gets the base z-index so it covers the page beneath the dialog.
        mask.add(new AttributeModifier("style", "z-index:" + zIndex + ";"));

        // Close-Link
        close = new AjaxLink<Void>("closeAction")
        {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target)
            {
                close(target);
            }
        };
        add(close);

        close.add(new CloseIcon("closeImg"));

        close.add(new AttributeModifier("style", "z-index:" + (zIndex + 1) + ";"));

        title = new Label("subDialogTitle", new TitleModel());
        add(title);
        title.add(new AttributeModifier("style", "z-index:" + (zIndex + 1) + ";"));

        // Inhalt
        content = createContent(SUB_DIALOG_CONTENT);
        add(content);
        content.add(new AttributeModifier("style", "z-index:" + (zIndex + 1) + ";"));

        add(new AjaxTargetEventSink());

        // Initialer Daten-/Renderzustand
        close(null);

    }

    /**
     * Close the sub dialog
     * 
     * @param target - the appropriate {@link AjaxRequestTarget}
     */
    public void close(AjaxRequestTarget target)
    {
        // Closing an already hidden dialog does nothing, so onClose fires once per open/close
        // cycle.
        if (isVisibilityAllowed())
        {
            setVisibilityAllowed(false);
            onClose(target);
            if (target != null)
            {
                // Without a target only the server state changes; the browser sees it on the next
                // full render.
                target.add(this);
            }
        }
    }

    /**
     * @param id  - {@link org.apache.wicket.MarkupContainer} id
     * @return the content panel object
     */
    public Component createContent(String id)
    {
        return new Label(id);
    }

    /**
     * @return the id of the content {@code Component}, see {@link #replaceContent()}
     */
    public String getContentId()
    {
        return SUB_DIALOG_CONTENT;
    }

    public void onClose(AjaxRequestTarget target)
    {
        if (onCloseCallback != null)
        {
            onCloseCallback.onClose(target);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onConfigure()
    {
        // Ueberschrift wird bei leerem Titel nicht angezeigt
        title.setVisibilityAllowed((titleModel != null) && StringUtils.isNotEmpty(titleModel.getObject()));

        super.onConfigure();

    }

    /**
     * Neuen Standard-Content setzen
     */
    public void replaceContent()
    {
        // Puts back a blank Label under the fixed content id, with the same z-index as at
        // construction.
        replace(content = new Label(getContentId()));
        content.add(new AttributeModifier("style", "z-index:" + (zIndex + 1) + ";"));
    }

    /**
     * Ersetzt das aktuelle Content-{@code Component}
     * 
     * @param content - das {@link Component}, welches das alte ersetzen soll
     */
    public void setContent(Component content)
    {
        this.content = content;
        // The new component must carry the content id (getContentId) for replace to find the old
        // one.
        replace(content);

        content.add(new AttributeModifier("style", "z-index:" + (zIndex + 1) + ";"));
    }

    /**
     * Setzt den Callback, der beim Schliessen aufgerufen wird
     * 
     * @param onCloseCallback the callback
     */
    public void setOnCloseHandler(IOnCloseCallback onCloseCallback)
    {
        this.onCloseCallback = onCloseCallback;
    }

    /**
     * @param title - das {@link IModel} mit dem DialogTitel
     */
    public void setTitle(IModel<String> title)
    {
        titleModel = title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title)
    {
        titleModel = new Model<String>(title);
    }

    /**
     * Macht den Dialog sichtbar
     * 
     * @param target - {@link AjaxRequestTarget}
     */
    public void show(AjaxRequestTarget target)
    {
        setVisibilityAllowed(true);

        if (target != null)
        {
            // Assumes the page is an AbstractDialogPage; the page container is re-rendered along
            // with the dialog, since the dialog alone may not be in the markup while hidden.
            target.add(((AbstractDialogPage) getPage()).getContainer());
            target.add(this);
        }
    }

    private class TitleModel extends Model<String>
    {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
        {
            // Read through on each render, so a later setTitle is shown without replacing the
            // label.
            return titleModel != null ? titleModel.getObject() : null;
        }

    }

}
