/*
 * Shows a resource inside a dialog by placing an iframe panel in the dialog's content area.
 * Exactly one of the two source fields is set, by whichever constructor is used, and both
 * constructors reject null. The inner model returns the direct resource first and otherwise asks
 * the reference for its resource on each read, so the reference is resolved only when the iframe
 * fetches its content.
 */
package dlab.web.iframe;

import dlab.util.arg.Arg;
import dlab.web.dialog.DialogPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * This class is used to directly display the contents of a resource on a page within a dialog.
 */
public class IFramePage extends DialogPage {
    // Properties *********************************************************************************
    private static final long serialVersionUID = 1L;

    // Attributes ************************************************************************************************
    private IResource resource;
    private ResourceReference resourceReference;

    // Inner Classes *********************************************************************************************
    private class ResourceModel extends Model<IResource> {
        // Attributes ************************************************************************************************
        private static final long serialVersionUID = 1L;

        // Methods ***************************************************************************************************
        @Override
        public IResource getObject() {
            // Null comes back only if neither field is set, which the constructors prevent.
            if (resource != null)
                return resource;
            else if (resourceReference != null)
                return resourceReference.getResource();
            else
                return null;
        }
    }

    // Constructor ***********************************************************************************************
    public IFramePage(IResource resource) {
        Arg.notNull(resource, "resource");
        this.resource = resource;
    }

    public IFramePage(ResourceReference resourceReference) {
        Arg.notNull(resourceReference, "resourceReference");
        this.resourceReference = resourceReference;
    }

    // Methods ***************************************************************************************************
    @Override
    public Panel createDialogContent(String id) {
        // Each call creates a new model, but it reads the page's fields instead of holding a copy,
        // so it follows the page's current source.
        return new IFramePanel(id, new ResourceModel());
    }
}
