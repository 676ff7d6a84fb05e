/*
 * A link that opens one stored version of a document as a page of its own. Every constructor runs
 * init, which checks the base document and the version content, then copies the version's
 * workspace, id, path and template class name into fields. On click, DocumentTemplate builds a
 * document from those fields, links it back to the base document, hands over any content iterator
 * held by the link, and sets the result as the response page. The locator getters return the
 * wrapped values as plain strings, or null for any part that was never set.
 */
package dlab.memyak.versioning;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentLocator;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.content.IContentIterator;
import dlab.api.memyak.content.IContentIteratorConsumer;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IDocumentContent;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.document.IDocumentTemplateInfo;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.arg.Arg;
import dlab.util.text.TextMessage;
import dlab.web.navigation.view.OpenActionLink;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionOpenActionLink extends OpenActionLink implements IContentLocator, IDocumentTemplateInfo, IContentIteratorConsumer {
    private IWorkspaceName workspaceName;
    private IContentPath contentPath;
    private IContentId contentId;
    private String documentTemplateClassName;
    /**
     * The document that each opened version is pointed back to through setBaseDocument.
     */
    private IDocument<? extends IGenericContent> baseDocument;
    /**
     * Stays null until setContentIterator is called, and onClick passes on whatever is held, null
     * included.
     */
    private IContentIterator contentIterator;


    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(VersionOpenActionLink.class);

    public VersionOpenActionLink(IDocument<? extends IGenericContent> baseDocument, IDocumentContent versionContent) {
        init(baseDocument, versionContent);
    }

    public VersionOpenActionLink(String id, IDocument<? extends IGenericContent> baseDocument, IDocumentContent versionContent) {
        super(id);
        init(baseDocument, versionContent);
    }

    public VersionOpenActionLink(String id, IModel<String> label, IDocument<? extends IGenericContent> baseDocument, IDocumentContent versionContent) {
        super(id, label);
        init(baseDocument, versionContent);
    }

    public VersionOpenActionLink(String id, String label, IDocument<? extends IGenericContent> baseDocument, IDocumentContent versionContent) {
        this(id, Model.of(label), baseDocument, versionContent);
    }


    @Override
    public String getContentId() {
        return contentId != null ? contentId.getContentId() : null;
    }

    @Override
    public String getContentPath() {
        return contentPath != null ? contentPath.getContentPath() : null;
    }

    public Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass() {
        return DocumentTemplate.getDocumentTemplateClass(getDocumentTemplateClassName());
    }

    public String getDocumentTemplateClassName() {
        return documentTemplateClassName;
    }

    @Override
    public String getWorkspaceName() {
        return workspaceName != null ? workspaceName.getWorkspaceName() : null;
    }

    private void init(IDocument<? extends IGenericContent> baseDocument, IDocumentContent versionContent) {
        Arg.notNull(baseDocument, "baseDocument");
        Arg.notNull(versionContent, "versionContent");
        // Only a version with both id and path null is rejected, so a version known by just one of
        // them is accepted.
        if (versionContent.getContentId() == null && versionContent.getContentPath() == null) {
            throw new IllegalArgumentException("Either content id or content path of versioned content must not be null");
        }
        this.baseDocument = baseDocument;
        // The template name setter below only logs a null name and still stores it, so init
        // succeeds even when the version has no template class name.
        setWorkspaceName(versionContent.getWorkspaceName());
        setContentId(versionContent.getContentId());
        setContentPath(versionContent.getContentPath());
        setDocumentTemplateClassName(versionContent.getDocumentTemplateClassName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick() {
        // The page, the stored locator fields and the template class name together decide which
        // document is built, and the result is later also used as a Wicket Page.
        IDocument<Object> version = (IDocument<Object>) DocumentTemplate.createDocument(getPage(), workspaceName, contentId, contentPath, getDocumentTemplateClassName());
        version.setBaseDocument(baseDocument);
        // Only versions that accept an iterator get one, so other document types still open
        // without it.
        if (version instanceof IContentIteratorConsumer) {
            ((IContentIteratorConsumer) version).setContentIterator(this.contentIterator);
        }
        setResponsePage((Page) version);
    }

    public void setContentId(IContentId contentId) {
        this.contentId = contentId;
    }

    /**
     * The string is wrapped in a ContentId, and getContentId reads it back through that wrapper.
     */
    public void setContentId(String contentId) {
        setContentId(new ContentId(contentId));
    }

    public void setContentPath(IContentPath contentPath) {
        this.contentPath = contentPath;
    }

    public void setContentPath(String contentPath) {
        setContentPath(new ContentPath(contentPath));
    }

    /**
     * A null class is only logged, and the template class name stored earlier stays in place.
     */
    public void setDocumentTemplateClass(Class<? extends IDocumentTemplate<?>> templateClass) {
        if (templateClass != null) {
            setDocumentTemplateClassName(templateClass.getName());
        } else {
            logger.error(new StringBuilder("Document template class for ").append(TextMessage.message("node", getContentPath())).append(" must not be null.").toString());
        }
    }

    /**
     * A null name is logged together with the content path for context, but it is still stored, so
     * getDocumentTemplateClass later passes null on to DocumentTemplate.
     */
    public void setDocumentTemplateClassName(String className) {
        if (className == null) {
            logger.error(new StringBuilder("Document template class name for ").append(TextMessage.message("node", getContentPath())).append(" must not be null.").toString());
        }
        this.documentTemplateClassName = className;
    }

    public void setWorkspaceName(IWorkspaceName workspaceName) {
        this.workspaceName = workspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        this.setWorkspaceName(new WorkspaceName(workspaceName));
    }

    /**
     * The panel sets its version provider here, so an opened version can use the same list of
     * versions.
     */
    @Override
    public void setContentIterator(IContentIterator iterator) {
        this.contentIterator = iterator;
    }
}
