/*
 * Wraps a single resource iframe with wicket id "iframe", which can be fed a resource, a resource
 * reference or a model of a resource. Every constructor adds the frame to the panel and then runs
 * init. Init sets frameborder to 0, width to 100% and height to 90% on the frame tag.
 */
package dlab.web.iframe;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * This class is used to display the contents of a resource on a page.
 */
public class IFramePanel extends Panel {
    // Attributes **********************************************************************************
    private static final long serialVersionUID = 1L;

    // Attributes **********************************************************************************
    private ResourceInlineFrame iframe;

    // Constructor *********************************************************************************
    public IFramePanel(String id, IResource resource) {
        super(id);
        // Init must come after this assignment, because it adds its modifiers to the iframe field.
        add(iframe = new ResourceInlineFrame("iframe", resource));
        init();
    }

    public IFramePanel(String id, ResourceReference resourceReference) {
        super(id);
        add(iframe = new ResourceInlineFrame("iframe", resourceReference));
        init();
    }

    public IFramePanel(String id, IModel<? extends IResource> resourceModel) {
        super(id);
        add(iframe = new ResourceInlineFrame("iframe", resourceModel));
        init();
    }

    // Methods *************************************************************************************
    private void init() {
        // AttributeModifier replaces any value written in the markup, so these sizes take
        // precedence over the template.
        iframe.add(new AttributeModifier("frameborder", "0"));
        iframe.add(new AttributeModifier("width", "100%"));
        iframe.add(new AttributeModifier("height", "90%"));
    }
}
