/*
 * Opens a VersionPage for the document page that hosts the link, storing that page on the version
 * page before redirecting to it. The link is visible only on a document that is not itself a
 * version and has at least one version.
 */
package dlab.memyak.versioning;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.web.actions.ActionLink;

public class ShowVersionsActionLink extends ActionLink {

	private static final long serialVersionUID = 1L;

	public ShowVersionsActionLink() {
		init();
	}

	public ShowVersionsActionLink(String id) {
		super(id);
		init();
	}

	@Override
	public boolean calculateVisibility() {
		IDocument<?> document = getDocument();
		if (document != null) {
			// A version count of 0, or a page that is already a version, hides the link.
			setVisibilityAllowed(!document.isVersion() && document.getVersionCount() > 0);
		}
		else {
			setVisibilityAllowed(false);
		}
		return isVisibilityAllowed();
	}

	@SuppressWarnings("unchecked")
	public IDocument<? extends IGenericContent> getDocument() {
		try {
			// Any failure, including a host page that is not a document, yields null and so hides
			// the link.
			return (IDocument<? extends IGenericContent>) getPage();
		}
		catch (Throwable e) {
			return null;
		}
	}

	private void init() {
		setLabel(getNavigationConfig().getLabelShowVersions());
		setAccessKey(getNavigationConfig().getAccessKeyShowVersions());
	}

	public void onClick() {
		VersionPage versionPage = new VersionPage(getDocument());
		versionPage.storeResponsePage(getPage());
		setResponsePage(versionPage);
	}
}
