/*
 * Builds display and edit pages for stored content nodes, and serves as the base for document
 * templates. The static createDocument and createEditDocument overloads first load only a node's
 * template class name, through DocumentTemplateInfo or, for identifier lookups, DocumentMetaInfo.
 * They then load that class by name, create it with its no-argument constructor and call its
 * instance createDisplayDocument or createEditDocument. Those instance methods check workspace or
 * node rights and build the page class by reflection. Every content request carries the user,
 * locale and time zone of the current session, so these helpers need an active session and
 * application. Paths for new nodes come from a per-class "contentPath" resource plus a UTC time
 * stamp and the user id.
 */
package dlab.memyak.templating;

import static dlab.util.text.TextMessage.message;
import static dlab.util.text.TextMessage.uidMessage;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IDocumentContent;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.document.IEditableDocument;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.document.DocumentFallbackPage;
import dlab.memyak.document.data.DocumentMetaInfo;
import dlab.memyak.document.data.DocumentTemplateInfo;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.wicket.Page;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses are created through newInstance, so each needs an accessible no-argument constructor.
 * The instance methods build pages from getDisplayClass and getEditClass for a workspace name, and
 * a null class makes the matching create method return null.
 */
public abstract class DocumentTemplate<T> implements IDocumentTemplate<T> {

    /**
     * Appends a node name built from the current UTC time stamp and the user id to the given path.
     */
    public static String addNodeNameToPath(String path, Locale locale) {
        // An empty path is rejected before anything is appended, so the result never starts with a
        // bare time stamp.
        Arg.notEmpty(path, "path");
        // The node name is the UTC time in the pattern yyyyMMdd'T'HHmmssSSS, which has millisecond
        // resolution, followed directly by the session user id with no separator. The joined
        // string is then normalized for the locale. Two calls by the same user within one
        // millisecond produce the same name.
        return normalizeContentPath(
                path + "/"
                        + CalendarFormatter.format(Calendar.getInstance(), TimeZone.getTimeZone("UTC"),
                                null, "yyyyMMdd'T'HHmmssSSS")
                        + DatenlaborSession.get().getUserId(), locale);
    }




    /**
     * Moves the node found by id or path to newPath and keeps its content unchanged. Failures,
     * including a null newPath, are only logged, so the caller cannot tell whether the move
     * happened.
     */
    public static void changeContentPath(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath, IContentPath newPath) {
        IContentNodeRequest<Object> request = new ContentNodeRequest<Object>();
        request.setContentId(contentId != null ? contentId.getContentId() : null);
        request.setContentPath(contentPath != null ? contentPath.getContentPath() : null);
        request.setWorkspaceName(workspaceName != null ? workspaceName.getWorkspaceName() : null);

        request.setUser(DatenlaborSession.get().getUser());
        request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        request.setUserLocale(DatenlaborSession.get().getLocale());
        try {
            /* [1] Extract new path */
            String newPathText = newPath.getContentPath();
            // The new path is split at its last slash into a parent and a node name. "/a/b/c"
            // gives parent "/a/b" and name "c". "/c" has its slash at index 0, so it gives parent
            // "/" and name "c". "c" has no slash (index -1), so it gives parent "/" and name "c".
            int index = newPathText.lastIndexOf('/');
            String path = index > 0 ? newPathText.substring(0, index) : "/";
            String name = index >= 0 ? newPathText.substring(index + 1) : newPathText;

            /* [2] Move */
            getContentManager().move(request, path, name, true);
        }
        catch (Throwable t) {
            // Throwable is caught, so errors from the content manager never reach the caller.
            logger.error("Failure changing content path", t);
        }
    }

    /**
     * Switches a node to another template in a fixed order: load it as the new template's content
     * class, move it to a fresh path of that template, drop all tagging, then set the template
     * class and store. Each step acts on the same request, so the order must stay as it is.
     */
    public static void changeDocumentTemplate(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath, Class<? extends IDocumentTemplate<?>> newTemplate, Locale locale) {
        IContentNodeRequest<Object> request = new ContentNodeRequest<Object>();
        request.setContentId(contentId != null ? contentId.getContentId() : null);
        request.setContentPath(contentPath != null ? contentPath.getContentPath() : null);
        request.setWorkspaceName(workspaceName != null ? workspaceName.getWorkspaceName() : null);
        // Setting the content class before the load makes the node come back as the new template's
        // content type. getContentClass returns null if the template cannot be created.
        request.setContentClass(getContentClass(newTemplate));

        request.setUser(DatenlaborSession.get().getUser());
        request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        request.setUserLocale(DatenlaborSession.get().getLocale());
        try {
            // If no content is loaded, for example because the node does not exist, nothing is
            // moved or changed.
            getContentManager().loadContentNodeIgnoreUtilityScope(request);

            /* [1] Move node for getting a new path */
            if (request.getContent() != null) {
                /* [1a] Extract new path */
                IDocumentTemplate<?> newTemplateInstance = getDocumentTemplate(newTemplate);
                // The target path is the new template's primary path plus a fresh time-stamped
                // node name, built by the instance createContentPath.
                String newPath = newTemplateInstance.createContentPath(workspaceName != null ? workspaceName.getWorkspaceName() : null, locale);
                // The split works as in changeContentPath: the text before the last slash becomes
                // the parent ("/" when the slash is first or missing), and the rest becomes the
                // name.
                int index = newPath.lastIndexOf('/');
                String path = index > 0 ? newPath.substring(0, index) : "/";
                String name = index >= 0 ? newPath.substring(index + 1) : newPath;

                /* [1b] Move */
                getContentManager().move(request, path, name, true);

                /* [2] Remove all previous tagging */
                getContentManager().removeTagging(request);

                /* [3] Change template and store */
                ((DocumentMetaInfo) request.getContent()).setDocumentTemplateClass(newTemplate);
                // The document type is reloaded only after the template class has been replaced,
                // so that it reflects the new template.
                if (request.getContent() instanceof IDocumentContent) {
                    ((IDocumentContent) request.getContent()).loadDocumentType();
                }
                // The content is stored only after the move and the tag removal.
                getContentManager().storeContent(request);
            }
        }
        catch (Throwable t) {
            // Steps that already ran, such as the move or the tag removal, are not undone when a
            // later step fails.
            logger.error("Failure changing document template", t);
        }
    }

    /**
     * Combines the class's primary path with a time-stamped, user-specific node name, so each call
     * normally yields a new path.
     */
    public static String createContentPath(Class<?> clazz, String workspaceName, Locale locale) {
        String path = getPrimaryPath(clazz, workspaceName, locale);
        return addNodeNameToPath(path, locale);
    }

    /**
     * Creates a new display document.
     */
    public static IDocument<?> createDocument(Page responsePage, IWorkspaceName workspaceName, IContentId contentId,
            IContentPath contentPath) throws Exception {
        /* [1] Load template class name by using DocumentTemplateInfo.class as content class */
        IContentNodeRequest<DocumentTemplateInfo> request = new ContentNodeRequest<DocumentTemplateInfo>();
        // Loading the node as DocumentTemplateInfo reads just enough to learn which template class
        // the node uses.
        request.setContentClass(DocumentTemplateInfo.class);
        request.setContentId(contentId != null ? contentId.getContentId() : null);
        request.setContentPath(contentPath != null ? contentPath.getContentPath() : null);
        request.setWorkspaceName(workspaceName != null ? workspaceName.getWorkspaceName() : null);
        request.setUser(DatenlaborSession.get().getUser());
        request.setUserLocale(DatenlaborSession.get().getLocale());
        request.setUserTimeZone(DatenlaborSession.get().getTimeZone());

        // When the node is found, the load fills in its content id and path, and the check below
        // relies on them.
        getContentManager().loadContentNodeIgnoreUtilityScope(request);

        /* [2] Now create document of the class */
        if (request.getContentId() != null && StringUtils.isDifferent("/", request.getContentPath())) {
            // This is reached only when a node was found (its content id is set) and its path is
            // not the root "/". Otherwise the method returns null. The caller's original id and
            // path are passed on, not the loaded ones.
            return createDocument(responsePage, workspaceName, contentId, contentPath, request.getContent()
                    .getDocumentTemplateClassName());
        }
        else return null;
    }

    /**
     * Always returns a document. If the class name is empty or unknown, the template cannot be
     * created, or it returns null (for example when read access is denied), a DocumentFallbackPage
     * is built instead.
     */
    public static IDocument<?> createDocument(Page responsePage, IWorkspaceName workspaceName, IContentId contentId,
            IContentPath contentPath, String templateClassName) {
        try {
            // An unknown or empty name yields null here, so the newInstance call below throws and
            // control falls through to the fallback page.
            Class<? extends IDocumentTemplate<?>> templateClass = getDocumentTemplateClass(templateClassName);

            /* [1] Instantiate view/display page */
            IDocumentTemplate<?> template = null;
            template = templateClass.newInstance();
            IDocument<?> displayDocument =
                    template.createDisplayDocument(workspaceName, contentId, contentPath);
            // The response page is stored on the document before it is returned.
            if (displayDocument != null) {
                displayDocument.storeResponsePage(responsePage);
                return displayDocument;
            }
        }
        catch (Throwable t) {
            logger.error("The document could not be instantiated, now using fallback", t);
        }

        // The fallback page gets the same workspace, id and path and the same response page, so
        // callers handle both results alike.
        IDocument<?> displayDocument = new DocumentFallbackPage(workspaceName, contentId, contentPath);
        displayDocument.storeResponsePage(responsePage);

        return displayDocument;
    }

    public static IDocument<?> createDocument(Page responsePage, IWorkspaceName workspaceName, String identifierProperty,
            String identifier) throws Exception {
        // The identifier property and value are resolved to a node first; a null result means no
        // node matched or an argument was empty.
        DocumentMetaInfo docMeta = getDocumentMetaInfo(workspaceName, identifierProperty, identifier);

        // Only the resolved content id is passed on, with a null path, so the node is located by
        // id alone.
        if (docMeta != null) return createDocument(responsePage, workspaceName, new ContentId(docMeta.getContentId()),
                null, docMeta.getDocumentTemplateClassName());
        else return null;
    }

    public static IEditableDocument<?> createEditDocument(Page responsePage, IWorkspaceName workspaceName,
            IContentId contentId, IContentPath contentPath) throws Exception {
        /* [1] Load template class name by using DocumentTemplateInfo.class as content class */
        IContentNodeRequest<DocumentTemplateInfo> request = new ContentNodeRequest<DocumentTemplateInfo>();
        // As in createDocument, only the template information is loaded to pick the template
        // class.
        request.setContentClass(DocumentTemplateInfo.class);
        request.setContentId(contentId != null ? contentId.getContentId() : null);
        request.setContentPath(contentPath != null ? contentPath.getContentPath() : null);
        request.setWorkspaceName(workspaceName != null ? workspaceName.getWorkspaceName() : null);
        request.setUser(DatenlaborSession.get().getUser());
        request.setUserLocale(DatenlaborSession.get().getLocale());
        request.setUserTimeZone(DatenlaborSession.get().getTimeZone());

        getContentManager().loadContentNodeIgnoreUtilityScope(request);

        /* [2] Now create document of the class */
        if (request.getContentId() != null && StringUtils.isDifferent("/", request.getContentPath())) {
            // The same node and root checks as in createDocument apply; when they fail, the result
            // is null.
            return createEditDocument(responsePage, workspaceName, contentId, contentPath, request.getContent()
                    .getDocumentTemplateClassName());
        }
        else return null;
    }

    /**
     * Unlike the display overload, this one returns null instead of a fallback page, both when
     * creation fails and when the template denies editing.
     */
    public static IEditableDocument<?> createEditDocument(Page responsePage, IWorkspaceName workspaceName,
            IContentId contentId, IContentPath contentPath, String templateClassName) {
        try {
            Class<? extends IDocumentTemplate<?>> templateClass = getDocumentTemplateClass(templateClassName);

            /* [1] Instantiate edit page */
            IDocumentTemplate<?> template = null;
            template = templateClass.newInstance();
            IEditableDocument<?> displayDocument =
                    template.createEditDocument(workspaceName, contentId, contentPath);
            // A null result from the template (missing edit right or no edit class) is passed
            // straight back.
            if (displayDocument == null) return null;
            displayDocument.storeResponsePage(responsePage);

            return displayDocument;
        }
        catch (Throwable t) {
            logger.error("The document could not be instantiated, now using fallback", t);
        }
        return null;
    }

    public static IEditableDocument<?> createEditDocument(Page responsePage, IWorkspaceName workspaceName,
            String identifierProperty, String identifier) throws Exception {
        // Uses the same identifier resolution as the display variant.
        DocumentMetaInfo docMeta = getDocumentMetaInfo(workspaceName, identifierProperty, identifier);

        if (docMeta != null) return createEditDocument(responsePage, workspaceName,
                new ContentId(docMeta.getContentId()), null, docMeta.getDocumentTemplateClassName());
        else return null;
    }

    /**
     * Creates a throwaway template instance only to ask it for its content class. Any failure is
     * logged and gives null, which callers set as the request's content class.
     */
    public static Class<?> getContentClass(Class<? extends IDocumentTemplate<?>> templateClass) {
        Class<?> contentClass = null;
        try {
            contentClass = templateClass.newInstance().getContentClass();
        }
        catch (Throwable t) {
            logger.error("Failure instantiating content class from document template class", t);
        }
        return contentClass;
    }

    public static IContentManager<?, ?> getContentManager() {
        // Every content operation in this class goes through the content manager of the current
        // application.
        return DatenlaborApplication.get().getContentManager();
    }

    /**
     * Both the identifier property and its value must be non-empty; otherwise the method returns
     * null without asking the content manager.
     */
    public static DocumentMetaInfo getDocumentMetaInfo(IWorkspaceName workspaceName, String identifierProperty,
            String identifier) throws Exception {
        if (StringUtils.isNotEmpty(identifierProperty) && StringUtils.isNotEmpty(identifier)) {
            // The content manager maps the property and value to a content id for the workspace
            // and user; a null id ends the lookup with null.
            String contentId = getContentManager().getContentId(workspaceName != null ? workspaceName.getWorkspaceName() : null, identifierProperty,
                    identifier, DatenlaborSession.get().getUser());
            if (contentId != null) {
                IContentNodeRequest<DocumentMetaInfo> request = new ContentNodeRequest<DocumentMetaInfo>();
                request.setContentClass(DocumentMetaInfo.class);
                request.setContentId(contentId);
                request.setWorkspaceName(workspaceName != null ? workspaceName.getWorkspaceName() : null);
                request.setUser(DatenlaborSession.get().getUser());
                request.setUserLocale(DatenlaborSession.get().getLocale());
                request.setUserTimeZone(DatenlaborSession.get().getTimeZone());

                // Unlike most loads in this class, this one uses loadContentNode rather than the
                // variant that ignores utility scope.
                getContentManager().loadContentNode(request);
                return request.getContent();
            }
        }
        return null;
    }

    public static IDocumentTemplate<?> getDocumentTemplate(Class<? extends IDocumentTemplate<?>> templateClass) throws InstantiationException,
            IllegalAccessException {
        // Throws InstantiationException or IllegalAccessException when the class has no accessible
        // no-argument constructor or is abstract.
        return templateClass.newInstance();
    }

    public static IDocumentTemplate<?> getDocumentTemplate(String templateClassName) throws InstantiationException,
            IllegalAccessException {
        // A null class from an empty or unknown name makes this call fail with an exception.
        return getDocumentTemplate(getDocumentTemplateClass(templateClassName));
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass(String templateClassName) {
        Class<IDocumentTemplate<?>> templateClass = null;

        /* [1] Load class by its name */
        if (StringUtils.isNotEmpty(templateClassName)) {
            try {
                // The cast is unchecked, and nothing here verifies that the loaded class is really
                // a template.
                templateClass = (Class<IDocumentTemplate<?>>) Class.forName(templateClassName);
            }
            catch (ClassNotFoundException e) {
                // Only ClassNotFoundException is caught and logged, and the method then returns
                // null. Other errors from Class.forName, such as linkage or initializer errors,
                // propagate.
                logger.error("The " + IDocumentTemplate.class + " could not be loaded from "
                        + message("templateClassName", templateClassName));
            }
        }
        return templateClass;
    }

    public static String getPrimaryPath(Class<?> clazz, String workspaceName, Locale locale) {
        Arg.notNull(clazz, "clazz");

        // The "contentPath" resource of the class for the locale wins. Without it, the class's
        // simple name is used, so a class ReportTemplate with no resource gets the normalized form
        // of "ReportTemplate".
        String path = PropertyResource.getString(clazz, locale, "contentPath");
        if (path != null) path = normalizeContentPath(path, locale);
        else path = normalizeContentPath(clazz.getSimpleName(), locale);

        return path;
    }

    public static IWorkspaceConfig getWorkspaceConfig(String workspaceName) {
        // The config is read through a WorkspaceConfigModel built for the given name and cast to
        // IWorkspaceConfig.
        WorkspaceConfigModel model =  new WorkspaceConfigModel(workspaceName);
        return (IWorkspaceConfig) model.getObject();
    }

    /**
     * Returns the node's full content object, typed by its template's content class. If the node
     * has no template class name, or loading fails, it returns the meta info instead, and it
     * returns null when no node exists.
     */
    public static Object loadDocumentContentObject(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
        DocumentMetaInfo meta = loadDocumentMetaInfo(workspaceName, contentId, contentPath);
        if (meta != null && meta.getDocumentTemplateClassName() != null) {
            IContentNodeRequest<Object> request = new ContentNodeRequest<Object>();
            request.setWorkspaceName(meta.getWorkspaceName());
            request.setContentId(meta.getContentId());
            request.setContentPath(meta.getContentPath());
            // The workspace, id and path are taken from the loaded meta info rather than the
            // arguments, so the second load hits exactly the node the first one found.
            request.setContentClass(getContentClass(meta.getDocumentTemplateClass()));
            request.setUser(DatenlaborSession.get().getUser());
            request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
            request.setUserLocale(DatenlaborSession.get().getLocale());
            try {
                getContentManager().loadContentNodeIgnoreUtilityScope(request);
                return request.getContent();
            }
            catch (Throwable t) {
                logger.error("Failure loading document content object", t);
                // On failure the caller still gets the meta info, so the result's type varies
                // between content object and DocumentMetaInfo.
                return meta;
            }
        }
        else return meta;
    }

    public static DocumentMetaInfo loadDocumentMetaInfo(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
        IContentNodeRequest<DocumentMetaInfo> request = new ContentNodeRequest<DocumentMetaInfo>();
        request.setContentClass(DocumentMetaInfo.class);
        request.setWorkspaceName(workspaceName != null ? workspaceName.getWorkspaceName() : null);
        request.setContentPath(contentPath != null ? contentPath.getContentPath() : null);
        request.setContentId(contentId != null ? contentId.getContentId() : null);

        request.setUser(DatenlaborSession.get().getUser());
        request.setUserLocale(DatenlaborSession.get().getLocale());
        request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
        try {
            // Checking hasNode first means a missing node leaves the content null without raising
            // an error. Other errors are logged, and whatever content the request holds is
            // returned.
            if (getContentManager().hasNode(request)) getContentManager().loadContentNodeIgnoreUtilityScope(request);
        }
        catch (Throwable t) {
            logger.error("Failure loading content node.", t);
        }
        return request.getContent();
    }

    public static String normalizeContentPath(String path, Locale locale) {
        // Path normalization is delegated to ContentPath, so static and instance callers share one
        // rule.
        return ContentPath.normalizeContentPath(path, locale);
    }

    /* ################################# Begin: Constants ################################ */
    private static final long serialVersionUID = 1L;

    /**
     * A single static logger serves both the static helpers and all template instances.
     */
    private static final Logger logger = LoggerFactory.getLogger(DocumentTemplate.class);
    /* ################################# End: Constants ################################## */

    /* ################################# Begin: Instance Variables ################################ */

    private int sortIndex;

    /* ################################# End: Instance Variables ################################## */

    /* ################# Begin: Public instance constructor / Public instance methods ################ */

    @Override
    public String createContentPath(String workspaceName, Locale locale) {
        /* [*] Call static method from above */
        return createContentPath(this.getClass(), workspaceName, locale);
    }

    /**
     * Returns a new display document with the given properties, if possible
     */
    @Override
    public IDocument<T> createDisplayDocument(IWorkspaceName workspaceName, IContentId contentId,
            IContentPath contentPath) {
        // The workspace name is extracted once, because the rights check and the page class lookup
        // take a plain string.
        String workspace = workspaceName != null ? workspaceName.getWorkspaceName() : null;

        /* [*] Instantiate view/display page */
        if (logger.isDebugEnabled()) logger.debug("Creating display page for " + message("workspaceName", workspace) + "; "
                + message("contentId", contentId) + "; " + message("contentPath", contentPath) + "; "
                + message("displayClass", getDisplayClass(workspace)));

        /* [*] Check access rights on workspace level */
        if (!isAllowedToAccessWorkspace(workspace)) {
            // A missing read right yields null, which the static createDocument turns into a
            // fallback page.
            logger.info("The current " + uidMessage(DatenlaborSession.get().getUserId())
                    + " is not allowed to access documents inside of the " + message("workspace", workspaceName));
            return null;
        }

        // The display class must have a public constructor taking (IWorkspaceName, IContentId,
        // IContentPath), because getConstructor finds only public constructors. Any failure while
        // creating it is logged, and the method returns null.
        if (getDisplayClass(workspace) != null) try {
            Constructor<?> constructor =
                    getDisplayClass(workspace)
                            .getConstructor(
                                    new Class[] { IWorkspaceName.class, IContentId.class, IContentPath.class });
            @SuppressWarnings("unchecked") IDocument<T> document =
                    (IDocument<T>) constructor.newInstance(new Object[] { workspaceName, contentId, contentPath });
            return document;
        } catch (Throwable t) {
            logger.error("The display document class could not be instantiated " + message("class", getDisplayClass(workspace)), t);
        }
        return null;
    }

    /**
     * Returns a new editable document with the given properties, if possible
     */
    @Override
    public IEditableDocument<T> createEditDocument(IWorkspaceName workspaceName, IContentId contentId,
            IContentPath contentPath) {
        // The plain workspace name is needed to look up the edit class; the rights check takes the
        // original objects.
        String workspace = workspaceName != null ? workspaceName.getWorkspaceName() : null;

        /* [*] Instantiate edit page */
        if (logger.isDebugEnabled()) logger.debug("Creating edit page for " + message("workspaceName", workspaceName)
                + "; " + message("contentId", contentId) + "; " + message("contentPath", contentPath) + "; "
                + message("editClass", getEditClass(workspace)));

        /* [*] Check edit rights on folder / workspace level */
        if (!isAllowedToEdit(workspaceName, contentId, contentPath)) {
            // Edit rights depend on whether the node already exists; see isAllowedToEdit.
            logger.info("The current " + uidMessage(DatenlaborSession.get().getUserId())
                    + " is not allowed to create or edit documents inside of the " + message("workspace", workspaceName));
            return null;
        }

        // As with display pages, the edit class needs a public constructor taking the workspace
        // name, content id and content path.
        if (getEditClass(workspace) != null) try {
            Constructor<?> constructor =
                    getEditClass(workspace).getConstructor(
                            new Class[] { IWorkspaceName.class, IContentId.class, IContentPath.class });
            @SuppressWarnings("unchecked") IEditableDocument<T> document =
                    (IEditableDocument<T>) constructor.newInstance(new Object[] { workspaceName, contentId, contentPath });
            return document;
        } catch (Throwable t) {
            logger.error("The editable document class could not be instantiated " + message("class", getEditClass(workspace)), t);
        }
        return null;
    }

    @Override
    public String getDocumentTypeName(Locale locale) {
        // Falls back to getLabel when the "documentTypeName" resource is null or empty.
        String documentType = PropertyResource.getString(this.getClass(), locale, "documentTypeName");
        if (StringUtils.isEmpty(documentType)) return getLabel(locale);
        else return documentType;
    }

    @Override
    public String getLabel(Locale locale) {
        // Unlike getDocumentTypeName, only a null label falls back to the simple class name; an
        // empty string is returned as is.
        String label = PropertyResource.getString(this.getClass(), locale, "documentTemplateLabel");
        return label != null ? label : this.getClass().getSimpleName();
    }

    @Override
    public String getName() {
        // The full binary class name, which getDocumentTemplateClass can load back with
        // Class.forName.
        return this.getClass().getName();
    }

    public int getSortIndex() {
        // Stays 0 until setSortIndex is called.
        return sortIndex;
    }

    public boolean isAllowedToAccessWorkspace(String workspaceName) {
        try {
            // Asks the application's access manager for the READ right on the workspace for the
            // session user. Any exception counts as no access.
            return DatenlaborApplication.get().getAccessManager()
                    .isAllowedTo(IAccessManager.Operation.READ, workspaceName, DatenlaborSession.get().getUser());
        }
        catch (Exception t) {
            if (logger.isDebugEnabled()) logger.debug("Failure when trying to determine access rights on workspace level", t);
            return false;
        }
    }

    public boolean isAllowedToEdit(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
        String workspace = workspaceName != null ? workspaceName.getWorkspaceName() : null;

        // A null or empty content id means a new document. In that case only the EDIT right on the
        // workspace decides.
        if (StringUtils.isEmpty(contentId != null ? contentId.getContentId() : null)) {
            // - When there is no content yet, it is a "new" page.
            // - Check whether someone is allowed to edit documents inside a workspace.
            return isAllowedToEditWorkspace(workspace);
        } else {
            // - When an existent node should be edited, the meta data will be checked for concrete edit rights.
            DocumentMetaInfo meta = loadDocumentMetaInfo(workspaceName, contentId, contentPath);
            // A node whose meta info cannot be loaded is treated as not editable.
            return meta != null ? meta.isAllowedToEdit() : false;
        }
    }

    public boolean isAllowedToEditWorkspace(String workspaceName) {
        try {
            // Works like isAllowedToAccessWorkspace but with the EDIT operation, and also treats
            // exceptions as a denial.
            return DatenlaborApplication.get().getAccessManager()
                    .isAllowedTo(IAccessManager.Operation.EDIT, workspaceName, DatenlaborSession.get().getUser());
        }
        catch (Exception t) {
            if (logger.isDebugEnabled()) logger.debug("Failure when trying to determine edit access rights on workspace level", t);
            return false;
        }
    }

    /**
     * Returns this, so the call can be chained when templates are set up.
     */
    public IDocumentTemplate<T> setSortIndex(int index) {
        this.sortIndex = index;
        return this;
    }

    /* ################# End: Public instance constructor / Public instance methods ################## */

}
