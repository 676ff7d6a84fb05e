/*
 * Labeled tag set for a content item's primary tag: the workspace name and the tagging both come
 * from the same content model, and the label uses the "label" resource.
 */
package dlab.memyak.tagging;

import dlab.api.content.ocm.IVersionContent;
import dlab.memyak.content.location.WorkspaceNameModel;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class PrimaryTag extends LabeledTagSet {

    private static final long serialVersionUID = 1L;

    public PrimaryTag(String id, IModel<IVersionContent> contentLocation) {
        super(id, new WorkspaceNameModel(contentLocation), new PrimaryTagModel(contentLocation));
        this.setLabel(new StringResourceModel("label", this, null));
    }

}
