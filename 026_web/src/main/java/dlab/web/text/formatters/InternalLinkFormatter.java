/*
 * Turns link markup such as [[wsp:name | cid:id | nostatus | options | title]] or
 * [[path:/some/path | ...]] into HTML links that point at a document page for cid and at a view
 * page for path. formatLink matches each bracketed link and, unless "nostatus" is given, loads
 * status metadata for the destination through loadLinkDestinationMetaInfo. It then builds the URL
 * with getUrl from a ContentResourceLocator and the configured page classes, and decorates the
 * title with formatMeta. The workspace, generic parameter, response page and final-status check
 * fall back to the hosting page when it implements the matching interface. setDocClass and
 * setViewClass have to be called before links of the corresponding kind are formatted.
 */
package dlab.web.text.formatters;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.api.status.IStatusControler;
import dlab.api.user.IPerson;
import dlab.api.web.page.IResponsivePage;
import dlab.content.manager.ContentListRequest;
import dlab.content.query.Query;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentResourceLocator;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.Page;

/**
 * Formats a string that has been marked internal links or internal views.
 */
public class InternalLinkFormatter implements ITextFormatter, IDirectAccessInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Link kind taken from the locator prefix: "path:" gives VIEW and "cid:" gives DOCUMENT.
     */
    private static enum LinkType {
	DOCUMENT, VIEW
    }

    /**
     * Default destination, used only when a link carries no locator; contentPath is tried after
     * contentId.
     */
    private String contentId;
    private String contentPath;
    /**
     * Page classes handed to the application when building absolute URLs; they are read only
     * through getDocClass and getViewClass, which reject null.
     */
    private Class<? extends Page> docClass;
    private Class<? extends Page> viewClass;

    /**
     * When true, links get target="_blank" and the response page reference comes from the hosting
     * page's own response page.
     */
    private boolean editMode;

    // page that contains this formatter (and this text)
    private Page page;

    // workspace to which the text applies
    private String workspaceName;

    /**
     * The page may be null; then no response page reference is set and none of the page-based
     * fallbacks apply.
     */
    public InternalLinkFormatter(Page page, boolean pageIsBeingEdited) {
	super();
	this.page = page;
	this.editMode = pageIsBeingEdited;
    }

    /**
     * Formats the internal document and view links in the text.
     * {@inheritDoc}
     */
    @Override
    public CharSequence format(CharSequence text, Locale locale) {
	return formatLink(text, locale);
    }

    private CharSequence formatLink(CharSequence text, Locale locale) {
	StringBuffer formattedText = new StringBuffer();
	if (text != null) {
	    // Groups used below: 4 is the workspace, 8 the prefix cid or path, 9 the locator and 12
	    // "nostatus". Groups 13, 15, 17, 19, 21 and 23 hold viewClass, viewScope, viewPage,
	    // viewItems, viewQuery and generic, each still including its leading separator and key.
	    // Group 25 is the title with its leading separator. Options must appear in this fixed
	    // order, and keys match case-insensitively. For "[[cid:abc | nostatus | Spec]]", group 9
	    // is "abc", group 12 is "nostatus" and group 25 is " | Spec".
	    Pattern pattern = Pattern
		    .compile("(\\[\\[)\\s*"
			    + "((wsp:)([\\P{M}\\p{M}]+?)(\\s*\\|\\s*))*?"
			    + // $4 = workspace
			    "(((cid|path):)([\\P{M}\\p{M}]+?))+?"
			    + // $8 = cid/path, $9 = locator
			    "((\\s*\\|\\s*)(nostatus))?"
			    + "((\\s*\\|\\s*)viewClass:[\\P{M}\\p{M}]+?)?"
			    + "((\\s*\\|\\s*)viewScope:[\\P{M}\\p{M}]+?)?"
			    + "((\\s*\\|\\s*)viewPage:[\\P{M}\\p{M}]+?)?"
			    + "((\\s*\\|\\s*)viewItems:[\\P{M}\\p{M}]+?)?"
			    + "((\\s*\\|\\s*)viewQuery:[\\P{M}\\p{M}]+?)?"
			    + "((\\s*\\|\\s*)generic:[\\P{M}\\p{M}]+?)?"
			    + "((\\s*\\|\\s*)[\\P{M}\\p{M}]+?)?" + "(\\]\\])",
		    Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(text);
	    while (matcher.find()) {
		LinkType linkType = ((matcher.group(8) != null) && (matcher.group(8)
			.equalsIgnoreCase("path")) ? LinkType.VIEW
			: LinkType.DOCUMENT);
		boolean access = true;
		LinkDestinationMetaInfo meta = null;
		// Metadata is looked up only without "nostatus". A lookup that throws makes the link a
		// non-clickable span; a lookup without a unique match leaves meta null, and the plain
		// title is used.
		if (StringUtils.isEmpty(matcher.group(12))) {
		    try {
			meta = InternalLinkFormatter.loadLinkDestinationMetaInfo(
				resolveWorkspace(matcher.group(4)), matcher.group(9));
		    } catch (Throwable e) {
			access = false;
		    }
		}
		String url = getUrl(linkType, resolveWorkspace(matcher.group(4)),
			matcher.group(9), matcher.group(13), matcher.group(15), matcher.group(17),
			matcher.group(19), matcher.group(21), matcher.group(23));
		String title = getTitle(linkType, matcher.group(25), matcher.group(9));
		// formatMeta returns the title unchanged when meta is null.
		title = formatMeta(title, meta, page);
		// The title goes through Matcher.quoteReplacement so that '$' and backslashes in it are
		// copied literally by appendReplacement.
		if (access) {
		    if (isEditMode()) {
			matcher.appendReplacement(
				formattedText,
				"<a target=\"_blank\" class=\"formattedTextLink\" href=\""
					+ StringUtils.regExEscapingDollar(url) + "\">"
					+ Matcher.quoteReplacement(title) + "</a>");
		    } else {
			matcher.appendReplacement(formattedText,
				"<a class=\"formattedTextLink\" href=\""
				+ StringUtils.regExEscapingDollar(url) + "\">"
				+ Matcher.quoteReplacement(title) + "</a>");
		    }
		} else {
		    // Without access only the title is emitted, with no href.
		    matcher.appendReplacement(formattedText,
			    "<span class=\"noAccessLink\">"
				    + Matcher.quoteReplacement(title) + "</span>");
		}
	    }
	    // appendTail copies the text after the last link, so text without any link comes back
	    // unchanged.
	    matcher.appendTail(formattedText);
	}
	return formattedText;
    }

    /**
     * @return Returns the unique ID of the content to which the formatter will generate a destination url.
     */
    @Override
    public String getContentId() {
	return contentId;
    }

    /**
     * @return Returns the unique path of the content to which the formatter will generate a destination url.
     */
    @Override
    public String getContentPath() {
	return contentPath;
    }

    /**
     * @return Returns the class of the document page that is instantiated for the generated link.
     */
    public Class<? extends Page> getDocClass() {
	// Arg.notNull guards against formatting a document link before setDocClass has been called.
	Arg.notNull(this.docClass, "docClass");
	return this.docClass;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IFormatterExplanation> getExplanations(Locale locale) {
	// Returns two entries under the same key "internalLink", one for document links and one for
	// view links; the tag and usage texts are filled in with the application title.
	List<IFormatterExplanation> explanations = new ArrayList<IFormatterExplanation>();
	IFormatterExplanation explanation = new FormatterExplanation("internalLink");
	explanation.setTag(PropertyResource.getFormattedString(InternalLinkFormatter.class,
		locale, "tagDocLink", new Object[] { DatenlaborApplication.get().getApplicationTitle() }));
	explanation.setUsage(PropertyResource.getFormattedString(InternalLinkFormatter.class,
		locale, "usageDocLink", new Object[] { DatenlaborApplication.get().getApplicationTitle() }));
	explanation.setSample(PropertyResource.getString(InternalLinkFormatter.class, locale,
		"sampleDocLink"));
	explanations.add(explanation);
	explanation = new FormatterExplanation("internalLink");
	explanation.setTag(PropertyResource.getFormattedString(InternalLinkFormatter.class,
		locale, "tagViewLink", new Object[] { DatenlaborApplication.get().getApplicationTitle() }));
	explanation.setUsage(PropertyResource.getFormattedString(InternalLinkFormatter.class,
		locale, "usageViewLink", new Object[] { DatenlaborApplication.get().getApplicationTitle() }));
	explanation.setSample(PropertyResource.getString(InternalLinkFormatter.class, locale,
		"sampleViewLink"));
	explanations.add(explanation);
	return explanations;
    }

    /*
     * Returns the link title.
     */
    private String getTitle(LinkType linkType, String title, String location) {
	// The title group still starts with its separator, so everything up to the first '|' is
	// dropped: " | My doc" becomes "My doc".
	if (StringUtils.isNotEmpty(title)) {
	    int index = title.indexOf('|');
	    if (index >= 0) {
		title = StringUtils.trimWhiteSpace(title.substring(index + 1));
	    }
	}
	// Fallbacks for an empty title: a view link shows its path, then a localized label, while a
	// document link goes straight to its label. The labels use the session locale, not the locale
	// passed to format.
	if (linkType.equals(LinkType.VIEW)) {
	    if (StringUtils.isEmpty(title)) {
		if (StringUtils.isEmpty(location)) {
		    return PropertyResource
			    .getString(InternalLinkFormatter.class, DatenlaborSession.get()
				    .getLocale(), "internalViewLinkLabel");
		} else {
		    return location;
		}
	    } else {
		return title;
	    }
	} else {
	    return (StringUtils.isEmpty(title) ? PropertyResource.getString(
		    InternalLinkFormatter.class, DatenlaborSession.get().getLocale(),
		    "internalDocumentLinkLabel") : title);
	}
    }

    /*
     * Returns the link url.
     */
    private String getUrl(LinkType type, String workspace, String locator, String viewClass,
	    String viewScope, String viewPage, String viewItemsPerPage, String viewQuery,
	    String generic) {
	ContentResourceLocator contentLocator = new ContentResourceLocator();
	contentLocator.setWorkspaceName(resolveWorkspace(workspace));
	// A null locator falls back to contentId, then contentPath. Otherwise a view link's locator is
	// set as a content path and a document link's locator as a content ID.
	if (locator == null) {
	    if (this.getContentId() != null) {
		contentLocator.setContentId(this.getContentId());
	    } else if (this.getContentPath() != null) {
		contentLocator.setContentPath(this.getContentPath());
	    }
	} else {
	    if (type.equals(LinkType.VIEW)) {
		contentLocator.setContentPath(locator);
	    } else {
		contentLocator.setContentId(locator);
	    }
	}
	// Without an explicit generic value, the hosting page's generic parameter is carried over; an
	// explicit value is applied further down, for view links only.
	if (StringUtils.isEmpty(generic)) {
	    if ((page != null) && (page instanceof IResponsivePage)) {
		contentLocator.setGenericParameter(((IResponsivePage) page).getGenericParameter());
	    }
	}
	if (type.equals(LinkType.VIEW)) {
	    // Each option arrives as, for example, " | viewClass: Foo"; the text after "viewClass:" is
	    // taken and trimmed to "Foo". The same stripping is repeated for the other options.
	    if (StringUtils.isNotEmpty(viewClass)) {
		int index = viewClass.indexOf("viewClass:");
		if (index >= 0) {
		    viewClass = viewClass.substring(index + "viewClass".length() + 1);
		}
		contentLocator.setViewClassName(StringUtils.trimWhiteSpace(viewClass));
	    }
	    if (StringUtils.isNotEmpty(viewScope)) {
		int index = viewScope.indexOf("viewScope:");
		if (index >= 0) {
		    viewScope = viewScope.substring(index + "viewScope".length() + 1);
		}
		contentLocator.setViewScope(StringUtils.trimWhiteSpace(viewScope));
	    }
	    if (StringUtils.isNotEmpty(viewPage)) {
		int index = viewPage.indexOf("viewPage:");
		if (index >= 0) {
		    viewPage = viewPage.substring(index + "viewPage".length() + 1);
		}
		contentLocator.setViewPage(StringUtils.trimWhiteSpace(viewPage));
	    }
	    if (StringUtils.isNotEmpty(viewItemsPerPage)) {
		int index = viewItemsPerPage.indexOf("viewItems:");
		if (index >= 0) {
		    viewItemsPerPage = viewItemsPerPage
			    .substring(index + "viewItems".length() + 1);
		}
		contentLocator.setViewItemsPerPage(StringUtils.trimWhiteSpace(viewItemsPerPage));
	    }
	    if (StringUtils.isNotEmpty(viewQuery)) {
		int index = viewQuery.indexOf("viewQuery:");
		if (index >= 0) {
		    viewQuery = viewQuery.substring(index + "viewQuery".length() + 1);
		}
		contentLocator.setViewQuery(StringUtils.trimWhiteSpace(viewQuery));
	    }
	    if (StringUtils.isNotEmpty(generic)) {
		int index = generic.indexOf("generic:");
		if (index >= 0) {
		    generic = generic.substring(index + "generic".length() + 1);
		}
		contentLocator.setGenericParameter(StringUtils.trimWhiteSpace(generic));
	    }
	}
	// In edit mode a responsive page supplies its response page, which is skipped when null. In
	// every other case with a page, the page itself is the reference.
	if ((page != null) && (isEditMode()) && (page instanceof IResponsivePage)) {
	    if (((IResponsivePage) page).getResponsePage() != null) {
		contentLocator.setResponsePageReferenceKey(((IResponsivePage) page)
			.getResponsePage());
	    }
	} else {
	    if (page != null) {
		contentLocator.setResponsePageReferenceKey(page);
	    }
	}
	String url = null;
	if (type.equals(LinkType.VIEW)) {
	    url = DatenlaborApplication.get().getAbsoluteUrl(getViewClass(), contentLocator,
		    (page != null));
	} else {
	    url = DatenlaborApplication.get().getAbsoluteUrl(getDocClass(), contentLocator,
		    (page != null));
	}
	return url;
    }

    /**
     * @return Returns the class of the view page that is instantiated for the generated link.
     */
    public Class<? extends Page> getViewClass() {
	Arg.notNull(this.viewClass, "viewClass");
	return this.viewClass;
    }

    /**
     * A workspace given in the link wins over getWorkspaceName.
     */
    private String resolveWorkspace(String workspace) {
	if (StringUtils.isNotEmpty(workspace)) {
	    return workspace;
	} else {
	    return this.getWorkspaceName();
	}
    }

    /**
     * @return Returns the workspace of the content to which the formatter will generate a destination url.
     */
    @Override
    public String getWorkspaceName() {
	// The workspace set on the formatter wins; only when it is null does a page implementing
	// IDirectAccessInfo supply its own.
	if ((workspaceName == null) && (page != null) && (page instanceof IDirectAccessInfo)) {
	    return ((IDirectAccessInfo) page).getWorkspaceName();
	} else {
	    return workspaceName;
	}
    }

    /**
     * @return Returns true if the formatter is used in an edit page.
     */
    private boolean isEditMode() {
	return this.editMode;
    }

    /**
     * Sets the unique ID of the content to which the formatter will generate a destination url.<br>
     * The ID/path parameter is independent from the workspace parameter.
     */
    public void setContentId(String contentId) {
	this.contentId = contentId;
    }

    /**
     * Sets the unique path of the content to which the formatter will generate a destination url.<br>
     * The path/ID parameter is independent from the workspace parameter.
     */
    public void setContentPath(String contentPath) {
	this.contentPath = contentPath;
    }

    /**
     * Sets the class of the document page that is instantiated for the generated link.
     */
    public void setDocClass(Class<? extends Page> docClass) {
	this.docClass = docClass;
    }

    /**
     * Sets the class of the view page that is instantiated for the generated link.
     */
    public void setViewClass(Class<? extends Page> viewClass) {
	this.viewClass = viewClass;
    }

    /**
     * Sets the workspace of the content to which the formatter will generate a destination url.<br>
     * The workspace/ID parameter is independent from the path/ID parameter.
     */
    public void setWorkspaceName(String workspaceName) {
	this.workspaceName = workspaceName;
    }

    private static IContentManager<?, ?> getContentManager() {
	return DatenlaborApplication.get().getContentManager();
    }

    /**
     * Utility method for loading meta info for a link destination.<br>
     * Searches for the exact identifier first, then for an identifier containing the given ID, each time without
     * and then with soft-removed content.
     * 
     * @param workspace
     * @param id
     * @return Returns the meta info if exactly one match was found, otherwise null.
     */
    public static LinkDestinationMetaInfo loadLinkDestinationMetaInfo(String workspace, String id)
	    throws IllegalAccessException {
	try {
	    IPerson user = DatenlaborSession.get().getUser();
	    // All four searches reuse this one request over the descendants of "/" in the given
	    // workspace for the session user. Each accepts exactly one hit, so zero or several hits
	    // move on to the next search.
	    IContentListRequest<LinkDestinationMetaInfo> listRequest = new ContentListRequest<LinkDestinationMetaInfo>();
	    listRequest.setContentClass(LinkDestinationMetaInfo.class);
	    listRequest.setContentPath("/");
	    listRequest.setSelectQueryScope(Scope.DESCENDANTS);
	    listRequest.setWorkspaceName(workspace);
	    listRequest.setUser(user);

	    // ID
	    listRequest.setSelectQuery(new Query("identifier", id));
	    getContentManager().loadContentList(listRequest);
	    if ((listRequest.getContent() != null) && listRequest.getContent().size() == 1) {
		return listRequest.getContent().get(0);
	    } else {

		// ID with remove status
		listRequest.setSoftRemovalContent(true);
		getContentManager().loadContentList(listRequest);
		if ((listRequest.getContent() != null) && listRequest.getContent().size() == 1) {
		    return listRequest.getContent().get(0);
		}

		// full identifier
		listRequest.setSoftRemovalContent(false);
		listRequest.setSelectQuery(new Query("identifier", IQueryTerm.Operator.CONTAINS,
			StringUtils.addIfNotThere(id.toLowerCase(), "(-|\\.|$)", true)));
		getContentManager().loadContentList(listRequest);
		if ((listRequest.getContent() != null) && listRequest.getContent().size() == 1) {
		    return listRequest.getContent().get(0);
		} else {

		    // full identifier with remove status
		    listRequest.setSoftRemovalContent(true);
		    getContentManager().loadContentList(listRequest);
		    if ((listRequest.getContent() != null) && listRequest.getContent().size() == 1) {
			return listRequest.getContent().get(0);
		    } else {
			return null;
		    }
		}
	    }
	} catch (Throwable e) {
	    // Any failure, of any Throwable type, is rethrown with the original as cause; formatLink
	    // treats it as no access.
	    throw (IllegalAccessException) new IllegalAccessException(e.getMessage()).initCause(e);
	}
    }

    private static boolean isFinalStatus(Page page, String status) {
	// Only a page implementing IStatusControler can declare a status final; otherwise a status
	// counts as not final.
	if (StringUtils.isNotEmpty(status) && (page != null)
		&& (page instanceof IStatusControler)) {
	    return ((IStatusControler) page).getStatusControl().isFinalStatus(status);
	} else {
	    return false;
	}
    }

    /**
     * The two flags select one of four CSS classes. For example, final with to-do enabled gives
     * "enabledTaskDone", and not final with to-do disabled gives "disabledTaskIndicator".
     */
    private static String getStatusCssClass(boolean isFinal, boolean toDoEnabled) {
	if (isFinal) {
	    if (toDoEnabled) {
		return "enabledTaskDone";
	    } else {
		return "disabledTaskDone";
	    }
	} else {
	    if (toDoEnabled) {
		return "enabledTaskIndicator";
	    } else {
		return "disabledTaskIndicator";
	    }
	}
    }

    private static String getStatusIndicator(String status, boolean isFinal, boolean toDoEnabled) {
	StringBuilder statusIndicator = new StringBuilder();
	statusIndicator.append("<span class=\"").append(getStatusCssClass(isFinal, toDoEnabled))
		.append("\">").append(status).append("</span>");
	return statusIndicator.toString();
    }

    /**
     * Appends status, priority and the initials of the responsibility after the title, joined by "
     * | ". For example, title "Spec", a non-final status "open", to-do enabled and priority "high"
     * give "Spec | ", then "open" in a span of class enabledTaskIndicator, then " | high".
     */
    public static String formatMeta(String title, LinkDestinationMetaInfo meta, Page page) {
	StringBuilder formatted = new StringBuilder(); // formatted title
	if (meta != null) {
	    boolean isFinal = isFinalStatus(page, meta.getStatus());
	    boolean toDoEnabled = meta.isToDoEnabled();
	    // The removedLink span opened here is closed further down under the same condition, so
	    // both checks must stay in step.
	    if (meta.hasSoftRemovalMarker()) {
		formatted.append("<span class=\"removedLink\" >");
	    }
	    formatted.append(title);
	    if (StringUtils.isNotEmpty(meta.getStatus())
		    || StringUtils.isNotEmpty(meta.getPriority())
		    || StringUtils.isNotEmpty(meta.getResponsibility())) {
		formatted.append(" | ");
		// With a status present, the responsibility is shown only when a priority is present too.
		// Without a status, priority and responsibility are shown on their own.
		if (StringUtils.isNotEmpty(meta.getStatus())) { // status & priority & resp
		    formatted.append(getStatusIndicator(meta.getStatus(), isFinal, toDoEnabled));
		    if (StringUtils.isNotEmpty(meta.getPriority())) {
			formatted.append(" | ").append(meta.getPriority());
			if (StringUtils.isNotEmpty(meta.getResponsibility())) {
			    formatted.append(" | ").append(
				    StringUtils.condenseMultipleNamesToInitials(meta
					    .getResponsibility()));
			}
		    }
		} else {
		    if (StringUtils.isNotEmpty(meta.getPriority())) { // priority & resp
			formatted.append(meta.getPriority());
			if (StringUtils.isNotEmpty(meta.getResponsibility())) {
			    formatted.append(" | ").append(
				    StringUtils.condenseMultipleNamesToInitials(meta
					    .getResponsibility()));
			}
		    } else { // resp
			formatted.append(StringUtils
				.condenseMultipleNamesToInitials(meta.getResponsibility()));
		    }
		}
	    }
	    if (meta.hasSoftRemovalMarker()) {
		formatted.append("</span>");
	    }
	} else { // no metadata
	    formatted.append(title);
	}
	return formatted.toString();
    }
}
