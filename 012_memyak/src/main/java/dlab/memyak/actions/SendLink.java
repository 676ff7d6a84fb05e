package dlab.memyak.actions;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.memyak.url.ContentUrlModel;
import dlab.memyak.url.ViewUrlModel;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.link.MailLink;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * special mailto link, composed with
 * <ul>
 * <li>content id</li>
 * <li>content path</li>
 * <li>workspace name</li>
 * <li>document template</li>
 * </ul>
 *
 *
 */
public class SendLink extends MailLink {

	/**
	 * Link whose body is a URL, either to a workspace view or to a content item, depending on
	 * which model was supplied.
	 */
	private static final long serialVersionUID = 1L;

	
	/*
	 * members
	 */
	// content locator:
	private IModel<? extends IDirectAccessInfo> contentLocator;

	// workspace context:
	private IModel<? extends IWorkspaceContext> workspaceContext;
	
		
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param to - E-Mail address to send to
	 * @param subject - model for mail subject
	 * @param contentLocator - content locator
	 */
	public SendLink(String wicketId, IModel<String> to, IModel<String> subject, IModel<? extends IDirectAccessInfo> contentLocator) {
		super(wicketId, to);
		
		this.setMailSubject(subject);
		this.contentLocator = contentLocator;
	}
		

	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param label - model for link label
	 * @param to - E-Mail address to send to
	 * @param subject - model for mail subject
	 * @param contentLocator - content locator
	 */
	public SendLink(String wicketId, IModel<String> label, IModel<String> to, IModel<String> subject, IModel<? extends IDirectAccessInfo> contentLocator) {
		super(wicketId, to, label);
		
		this.setMailSubject(subject);
		this.contentLocator = contentLocator;
	}

	
	
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param to - mail address to send document to
	 * @param workspaceContext - model for workspace context
	 */
	public SendLink(String wicketId, String to, IModel<? extends IWorkspaceContext> workspaceContext) {
		// The workspace variant requires a context; content locator and subject stay unset.
		super(wicketId, to);
		
		Arg.notNull(workspaceContext, "workspaceContext");
		
		this.workspaceContext = workspaceContext;
	}
	
	
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param to - E-Mail address to send to
	 * @param subject - model for mail subject
	 * @param contentLocator - content locator
	 */
	public SendLink(String wicketId, String to, String subject, IDirectAccessInfo contentLocator) {
		super(wicketId, to);
		
		this.setMailSubject(subject);
		// Plain values are wrapped in Models so the getters can treat every constructor alike.
		this.contentLocator = new Model(contentLocator);
	}
		
	
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param label - link label
	 * @param to - E-Mail address to send to
	 * @param subject - model for mail subject
	 * @param contentLocator - content locator
	 */
	public SendLink(String wicketId, String label, String to, String subject, IDirectAccessInfo contentLocator) {
		super(wicketId, to, label);
		
		this.setMailSubject(subject);
		this.contentLocator = new Model(contentLocator);
	}

	
	
	private IDirectAccessInfo getContentLocator() {
		
		// A null locator model yields null rather than an exception.
		return this.contentLocator!=null ? this.contentLocator.getObject() : null;
	}

	
	/**
	 * @return URL of the workspace view or the content, used as mail body
	 */
	public String getMailBodyString() {
		
		// workspace context set?
		if (this.getWorkspaceContext()!=null) {
			
			// The workspace context wins over the content locator when both could apply.
			return new ViewUrlModel(this.getWorkspaceContext(), false).getObject();
		
		} else {
		
			return new ContentUrlModel(this.getContentLocator(), false).getObject();
		}
	}

	
	/**
	 * @see dlab.web.link.MailLink#getMailSubjectString()
	 */
	@Override
	public String getMailSubjectString() {
		
		// The generated subject is used only when a context and active view exist and no explicit
		// subject was set; an explicit subject always takes precedence.
		if (this.getWorkspaceContext()!=null && this.getWorkspaceContext().getActiveView()!=null && StringUtils.isEmpty(super.getMailSubjectString())) {
			
			StringBuilder label = new StringBuilder();
			label.append("[" + this.getWorkspaceContext().getWorkspaceName() + "] ");
			label.append(this.getWorkspaceContext().getActiveView().getLabel(this.getLocale()));
			String path = this.getWorkspaceContext().getActiveViewContentPath();
			// Paths of length 0 or 1 are skipped, e.g. "/" adds nothing, while "/a/b" is appended
			// directly after the view label.
			if (path!=null && path.length() > 1) {
				label.append(path);
			}
			
			return label.toString();
			
		} else {

			return super.getMailSubjectString();
		}
	}
	
	
	private IWorkspaceContext getWorkspaceContext() {
		return this.workspaceContext!=null ? this.workspaceContext.getObject() : null;
	}
	
}
