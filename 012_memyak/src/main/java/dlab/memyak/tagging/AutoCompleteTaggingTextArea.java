/*
 * Tagging text area that adds an AutoCompleteTagging behavior when it is built, so the user is
 * offered tag suggestions while typing.
 */
package dlab.memyak.tagging;

import dlab.api.content.service.IContentManager;
import dlab.api.content.tagging.ITagging;
import dlab.web.application.DatenlaborApplication;
import dlab.web.tagging.TaggingTextArea;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.model.IModel;

public class AutoCompleteTaggingTextArea extends TaggingTextArea {

    private static final long serialVersionUID = 1L;

    public static IContentManager<?, ?> getContentManager() {
        return DatenlaborApplication.get().getContentManager();
    }

    public AutoCompleteTaggingTextArea(String id, IModel<ITagging> model) {
        super(id, model);
        add(new Behavior[] { new AutoCompleteTagging() });
    }

}
