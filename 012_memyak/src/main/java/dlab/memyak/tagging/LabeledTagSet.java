/*
 * Panel showing a TagSet and its label together in the "labeledTagSet" container, which is hidden
 * while the tagging is empty. Constructors that take plain values wrap them in Models. init builds
 * the container, tag set and label in that order and sets the default "taggingLabel" resource as
 * the label. Subclasses such as PrimaryTag replace that label through setLabel after construction.
 */
package dlab.memyak.tagging;

import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.view.IView;
import dlab.web.label.SmartLabel;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Labeled tag panel
 *
 * @see TagSet
 */
public class LabeledTagSet extends Panel {

    /**
     * Reads the label field on every getObject, so a setLabel call made after the label component
     * exists still takes effect.
     */
    private class TagSetLabelModel extends Model<String> {

        private static final long serialVersionUID = 1L;

        @Override
        @SuppressWarnings("synthetic-access")
        public String getObject() {
            return LabeledTagSet.this.label != null ? LabeledTagSet.this.label.getObject() : null;
        }

    }

    private static final long serialVersionUID = 1L;

    private IModel<String> label;

    private WebMarkupContainer labeledTagSet;

    private SmartLabel taggingLabel;

    private TagSet tags;

    public LabeledTagSet(String id, IModel<String> workspaceName, IModel<ITagging> tagging) {
        this(id, workspaceName, tagging, null);
    }

    public LabeledTagSet(String id, IModel<String> workspaceName, IModel<ITagging> tagging, Class<? extends IView> viewClass) {
        super(id);
        init(workspaceName, tagging, viewClass);
    }

    public LabeledTagSet(String id, String workspaceName, ITagging tagging) {
        this(id, workspaceName, tagging, null);
    }

    public LabeledTagSet(String id, String workspaceName, ITagging tagging, Class<? extends IView> viewClass) {
        this(id, new Model<String>(workspaceName), new Model<ITagging>(tagging), viewClass);
    }

    public TagSet getTagSet() {
        return tags;
    }

    private void init(IModel<String> workspaceName, IModel<ITagging> tagging, Class<? extends IView> viewClass) {
        labeledTagSet = new WebMarkupContainer("labeledTagSet");
        add(new Component[] { labeledTagSet });

        tags = new TagSet("tagSet", workspaceName, tagging, viewClass);
        labeledTagSet.add(new Component[] { tags });

        // The label gets its text through TagSetLabelModel rather than a fixed string, for the
        // reason given on that class.
        taggingLabel = new SmartLabel("tagSetLabel", new TagSetLabelModel(), tags);
        labeledTagSet.add(new Component[] { taggingLabel });

        // The default label; it is set last and can be replaced by a later setLabel call.
        this.setLabel(new StringResourceModel("taggingLabel", this, null));
    }

    @Override
    protected void onConfigure() {
        // With a null tagging the container's visibility stays whatever it was before.
        if (tags.getTagging() != null) {
            if (!tags.getTagging().isEmpty()) {
                labeledTagSet.setVisibilityAllowed(true);
            } else {
                labeledTagSet.setVisibilityAllowed(false);
            }
        }

        super.onConfigure();
    }

    public void setLabel(IModel<String> label) {
        this.label = label;
    }

    /**
     * A null string clears the label, so the label model then returns null.
     */
    public void setLabel(String label) {
        if (label == null) {
            this.label = null;
        } else {
            this.label = new Model<String>(label);
        }
    }

}
