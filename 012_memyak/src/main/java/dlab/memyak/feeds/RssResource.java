/*
 * Serves an RSS 2.0 feed of a workspace's content items through one shared instance. Header
 * contributions point pages at the feed URL, which carries the workspace name as indexed parameter
 * 0. getFeed reads that name back from the request and checks that the workspace exists and that
 * the session user may read it. It then fills the feed metadata from the workspace config and adds
 * one entry per item from a GenericNewsContentProvider. The config may be null, in which case the
 * description and locale fall back to the application title text and the session locale.
 */
package dlab.memyak.feeds;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;
import com.sun.syndication.feed.synd.SyndImage;
import com.sun.syndication.feed.synd.SyndImageImpl;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.url.WorkspaceUrlModel;
import dlab.memyak.view.GenericNewsContentProvider;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.feeds.FeedHeaderContributor;
import dlab.web.feeds.FeedResource;
import dlab.web.img.TinyLogo;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.IResource.Attributes;

public class RssResource extends FeedResource {

    private static final long serialVersionUID = 1L;

    /**
     * Shared resource named "rss"; the constructor is private, so header links always target this
     * instance.
     */
    public static final RssResource INSTANCE = new RssResource("rss");

    /**
     * Instance variant resolves the model once and reports this resource's feed type; the static
     * variant hardcodes RSS.
     */
    public FeedHeaderContributor getHeaderContribution(IModel<String> workspaceName) {
	Arg.notNull(workspaceName, "workspaceName");
	PageParameters _param = new PageParameters();
	_param.set(0, workspaceName.getObject());
	return new FeedHeaderContributor(workspaceName.getObject(), getFeedUrl(INSTANCE, _param), getFeedType());
    }

    public static FeedHeaderContributor getHeaderContribution(String workspaceName) {
	Arg.notNull(workspaceName, "workspaceName");
	PageParameters _param = new PageParameters();
	_param.set(0, workspaceName);
	return new FeedHeaderContributor(workspaceName, getFeedUrl(INSTANCE, _param), FeedType.RSS);
    }

    private RssResource(String name) {
	super(name);
    }

    protected SyndContent getDescription(GenericContent content) {
	// Entry body takes both its MIME type and its text from the content item.
	SyndContent _description = new SyndContentImpl();
	_description.setType(content.getFeedDescriptionContentType());
	_description.setValue(content.getFeedDescription());
	return _description;
    }

    public FeedType getFeedType() {
	return FeedType.RSS;
    }

    @SuppressWarnings("unchecked")
    public SyndFeed getFeed(Attributes attributes) {
	SyndFeed feed = new SyndFeedImpl();
	try {
	    GenericNewsContentProvider<GenericTaggingAttachmentContent> contentProvider = new GenericNewsContentProvider<GenericTaggingAttachmentContent>(
		    GenericTaggingAttachmentContent.class);
	    contentProvider.setWorkspaceName(new WorkspaceName(attributes.getParameters()));
	    // The config is looked up before the existence check; a missing config is tolerated later
	    // by the null-safe description and locale helpers.
	    IWorkspaceConfig _config = getWorkspaceConfig(contentProvider.getWorkspaceName());
	    IWorkspaceService<?, ?> workspaceService = contentProvider.getWorkspaceService();
	    // A null feed is returned when the workspace is unknown, when the user lacks READ access,
	    // or when the access check itself throws.
	    if (!workspaceService.hasWorkspace(contentProvider.getWorkspaceName())) {
		return null;
	    }
	    try {
		if (!workspaceService.isAllowedTo(IAccessManager.Operation.READ, contentProvider
			.getWorkspaceName(), DatenlaborSession.get().getUser())) {
		    return null;
		}
	    } catch (Exception e) {
		return null;
	    }
	    feed.setFeedType("rss_2.0");
	    feed.setTitle(contentProvider.getWorkspaceName());
	    feed.setLink(new WorkspaceUrlModel(contentProvider.getWorkspaceName(), false).getObject());
	    String _workspaceDescription = getWorkspaceDescription(_config);
	    // Without a workspace abstract the description is the localized feedDescription text
	    // formatted with the application title, in the workspace's locale or else the session's.
	    if (StringUtils.isEmpty(_workspaceDescription)) {
		feed.setDescription(PropertyResource.getFormattedString(RssResource.class, getWorkspaceLocale(_config),
			"feedDescription", DatenlaborApplication.get().getApplicationTitle()));
	    } else {
		feed.setDescription(_workspaceDescription);
	    }
	    // The feed image links to the same workspace URL and uses the default tiny logo as an
	    // absolute URL.
	    SyndImage _image = new SyndImageImpl();
	    _image.setLink(new WorkspaceUrlModel(contentProvider.getWorkspaceName(), false).getObject());
	    _image.setTitle(contentProvider.getWorkspaceName());
	    _image.setUrl(getLogoUrl());
	    feed.setImage(_image);
	    Iterator<ILazyContentMapper<GenericTaggingAttachmentContent>> _it = contentProvider.iterator();
	    List<SyndEntry> _entryList = new ArrayList<>();
	    while (_it.hasNext()) {
		GenericContent _content = _it.next().getObject();
		SyndEntry entry = new SyndEntryImpl();
		StringBuilder _subject = new StringBuilder();
		// The entry title prefixes the document type in brackets when present: type "Memo" with
		// subject "Plan" gives "[Memo] Plan", while an empty type gives just "Plan".
		if (StringUtils.isNotEmpty(_content.getDocumentType()))
		    _subject.append("[" + _content.getDocumentType() + "] ");
		_subject.append(_content.getSubject());
		entry.setTitle(_subject.toString());
		entry.setLink(_content.getUrl());
		// Items without a modified date are stamped with the current time, so their published date
		// changes on every request.
		if (_content.getModifiedDate() != null)
		    entry.setPublishedDate(_content.getModifiedDate().getTime());
		else
		    entry.setPublishedDate(new Date());
		entry.setAuthor(_content.getModifiedName());
		entry.setDescription(getDescription(_content));
		_entryList.add(entry);
	    }
	    feed.setEntries(_entryList);
	} catch (Throwable _t) {
	    // Any failure inside the block is logged only at debug level, and the feed is returned as
	    // built so far, possibly without entries or metadata.
	    if (logger.isDebugEnabled())
		logger.debug("Failure producing RSS feed", _t);
	}
	return feed;
    }

    protected String getLogoUrl() {
	return DatenlaborApplication.get().getAbsoluteUrl(TinyLogo.getDefaultLogoReference(), false);
    }

    public IWorkspaceConfig getWorkspaceConfig(String workspaceName) {
	WorkspaceConfigModel _config = new WorkspaceConfigModel(workspaceName);
	return _config.getObject();
    }

    public String getWorkspaceDescription(IWorkspaceConfig config) {
	return (config != null ? config.getAbstract() : null);
    }

    public Locale getWorkspaceLocale(final IWorkspaceConfig config) {
	// Falls back to the session locale when either the config or its locale is null.
	Locale _locale = config != null ? config.getWorkspaceLocale() : null;
	return (_locale == null ? DatenlaborSession.get().getLocale() : _locale);
    }

    public IWorkspaceService<?, ?> getWorkspaceService() {
	return MemyakApplication.get().getWorkspaceService();
    }
}
