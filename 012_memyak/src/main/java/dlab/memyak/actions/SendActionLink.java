/*
 * Builds a mail action around a SendLink whose recipient, subject and body come from either a
 * content item or a workspace context. For content, the recipients are taken from the
 * responsibility tags of that content, each resolved through the directory service to a mail
 * address where possible. The subject puts the content identifier, or the workspace name when the
 * identifier is empty, in brackets before the content subject. For a workspace context no
 * recipient is passed, and the SendLink builds subject and body itself. Every constructor stores
 * its model before calling init, which creates the link, its label and its access key from the
 * navigation configuration.
 */
package dlab.memyak.actions;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.templating.WorkspaceContextModel;
import dlab.util.arg.Arg;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.actions.AbstractAction;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.label.SmartLabel;

import java.util.Set;
import java.util.TreeSet;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class SendActionLink extends AbstractAction {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Recomputes the recipients on each getObject call, so the address list follows the current
	 * content instead of a value fixed when the link was built.
	 */
	private class MailAddressModel extends Model<String> {
		private static final long serialVersionUID = 1L;
		
		@Override
		public String getObject() {
			return getMailAddress();
		}
		
	}

	private class SubjectModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Returns null when there is no content. Example: identifier "A-12" and subject
			// "Budget" give "[A-12] Budget"; an empty identifier with workspace "team" gives
			// "[team] Budget".
			if (SendActionLink.this.getContent()!=null) {
				StringBuilder subject = new StringBuilder();
				if (StringUtils.isNotEmpty(SendActionLink.this.getContent().getIdentifier())) {
					subject.append("[" + SendActionLink.this.getContent().getIdentifier() + "] ");
				} else {
					subject.append("[" + SendActionLink.this.getContent().getWorkspaceName() + "] ");		
				}
				subject.append(SendActionLink.this.getContent().getSubject());
				return subject.toString();
			}
			
			return null;
		}
		
	}
	
	/**
	 * Created in init, which every constructor calls, so the label and access key setters can rely
	 * on it being non-null.
	 */
	private SendLink sendLink;

	private AccessKey accessKey;


	private SmartLabel label;

	
	/**
	 * Each constructor sets only one of content and workspaceContext; init chooses how to build
	 * the SendLink by checking whether workspaceContext is null.
	 */
	private IModel<? extends IGenericContent> content;
	
	private IModel<? extends IWorkspaceContext> workspaceContext;
	
	
	/**
	 * constructor
	 * @param content
	 */
	public SendActionLink(IGenericContent content) {
		super();
		Arg.notNull(content, "content");
		
		// Wrapping the plain object in a Model lets every later read go through getObject, the
		// same as for a model passed in directly.
		this.content = new Model(content);
		
		this.init();
	}
	
	/**
	 * constructor
	 * @param content
	 */
	public SendActionLink(IModel<? extends IGenericContent> content) {
		super();
		Arg.notNull(content, "content");
		
		this.content = content;
		
		this.init();
	}
	

	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param content - content
	 */
	public SendActionLink(String wicketId, IGenericContent content) {
		super(wicketId);
		Arg.notNull(content, "content");
		
		this.content = new Model(content);
		
		this.init();
	}

		
	/**
	 * constructor
	 * @param wicketId - wicket id
	 * @param content - content
	 */
	public SendActionLink(String wicketId, IModel<? extends IGenericContent> content) {
		super(wicketId);
		Arg.notNull(content, "content");
		
		this.content = content;
		
		this.init();
	}

	
	/**
	 * Constructor
	 * @param workspaceContext
	 */
	public SendActionLink(WorkspaceContextModel workspaceContext) {
		super();
		Arg.notNull(workspaceContext, "workspaceContext");
		
		this.workspaceContext = workspaceContext;
		
		this.init();		
	}

	
	@Override
	public boolean calculateVisibility() {
		
		// Hidden only when there is no workspace context and the content is either absent or
		// reports isNew; a workspace context alone always makes the link visible.
		if (this.getWorkspaceContext()==null && (this.getContent()==null || this.getContent().isNew())) {

			return false;
			
		} else {
		
			return true;
		}
	}

	public char getAccessKey() {

		// Returns the char 0 when no access key behavior exists.
		return this.accessKey != null ? this.accessKey.getAccessKey() : 0;
	}
	
	
	private IGenericContent getContent() {

		return this.content!=null ? this.content.getObject() : null;
	}
	

	public IModel<String> getLabel() {

		// The cast assumes the label holds a string model, which init and both setLabel variants
		// supply.
		return (IModel<String>) this.label.getDefaultModel();
	}
	
	
	private IWorkspaceContext getWorkspaceContext() {
		
		return this.workspaceContext!=null ? this.workspaceContext.getObject() : null;
	}
	
	
	// ----------------------------
	// init
	// ----------------------------
	
	private void init() {
		
		// A workspace context takes priority: the link then gets a null recipient and no subject
		// model, and SendLink derives the subject and body from the context.
		if (this.workspaceContext!=null) {
			this.sendLink = new SendLink("sendMailLink", null, this.workspaceContext);
		} else {
			this.sendLink = new SendLink("sendMailLink", new MailAddressModel(), new SubjectModel(), this.content);
		}
				
		// link:
		this.add(this.sendLink);
		// label/caption:
		this.sendLink.add(this.label = new SmartLabel("sendMailLinkLabel", this.getNavigationConfig().getLabelMail(), this.sendLink));
		// access key:
		this.sendLink.add(this.accessKey = new AccessKey(this.getNavigationConfig().getAccessKeyMail()));
		
		// receive ajax update events:
		this.add(new AjaxTargetEventSink());
	}
	
	// -----------------------------------
	// set focus key
	// -----------------------------------
	
	public void setAccessKey(char accessKey) {
		
		// Reuses the existing behavior when there is one, instead of adding a second access key to
		// the link.
		if (this.accessKey==null) {
			this.accessKey = new AccessKey(accessKey);
			this.sendLink.add(this.accessKey);
		} else {
			this.accessKey.setAccessKey(accessKey);
		}
	}
	
	
	public void setAccessKey(IModel<String> accessKey) {
		
		if (this.accessKey==null) {
			this.accessKey = new AccessKey(accessKey);
			this.sendLink.add(this.accessKey);
		} else {
			this.accessKey.setAccessKey(accessKey);
		}
	}

	
	public void setAccessKey(String accessKey) {
		
		if (this.accessKey==null) {
			this.accessKey = new AccessKey(accessKey);
			this.sendLink.add(this.accessKey);
		} else {
			this.accessKey.setAccessKey(accessKey);
		}
	}

	
	// --------------------------------
	// link label
	// --------------------------------

	@Override
	public void setLabel(IModel<String> actionLabel) {
		this.label.setDefaultModel(actionLabel);
	}
	
	@Override
	public void setLabel(String actionLabel) {
		this.label.setDefaultModel(new Model(actionLabel));
	}
	
	
	protected IDirectory<IPerson> getDirectoryService() {
		
		return DatenlaborApplication.get().getDirectoryService();
	}
	
	
	/**
	 * Needs non-null content with a responsibility, so it only fits the content mode. Entries that
	 * resolve to a person with a non-empty mail address are replaced by that address; all others
	 * are kept as written. The locale-aware sorted set orders the result and drops entries the
	 * comparator ranks equal, so an id and a direct address naming the same mailbox appear once.
	 */
	protected Set<String> getResponsibilityEMails() {

		/*
		 * Relevante E-Mail Adressen extrahieren
		 */
		Set<String> userIdsOrEmail = GenericContent.extractUserIdentifiersAndEMailAddresses(this.getContent().getResponsibility().getTagString());

		/*
		 * User-Ids auf E-Mail Adressen auflösen
		 */
		Set<String> eMail = new TreeSet<String>(new GenericComparator(this.getLocale()));
		IDirectory<IPerson> directory = this.getDirectoryService();
		
		for (String uid :userIdsOrEmail) {
			// Every entry, including ones that are already mail addresses, costs one directory
			// lookup; an entry with no match falls through to the else branch unchanged.
			IPerson person = directory.searchPersonByUid(uid);
			if (person != null && StringUtils.isNotEmpty(person.getMailAddress())) {
				eMail.add(person.getMailAddress());	
			} else {
				eMail.add(uid);
			}
		}		
		
		return eMail;
	}
	
	
	/**
	 * mailAddress
	 * @return - string
	 */
	public String getMailAddress() {
		// Joins the sorted recipients with ", ", so two resolved addresses come out as "first,
		// second"; an empty set gives whatever the joiner returns for no items.
		return TextMessage.messageDelimited(this.getResponsibilityEMails(), ", ");
	}
	
}
