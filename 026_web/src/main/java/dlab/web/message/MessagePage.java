/*
 * Base for message pages: init builds four children (title label, message label, support panel and
 * action panel), and each constructor calls it once right after the DatenlaborPage constructor.
 * Subclass code that runs after super(...) can therefore already use the setters. Text arrives
 * through setMessage and setMessageTitle, buttons through addAction, and visibility through
 * visibilityAllowed flags that the is...Visible getters read back. Every setter returns the page,
 * so calls can be chained.
 */
package dlab.web.message;

import dlab.web.actions.AbstractAction;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.nameandaddress.SupportNameAndAddressPanel;
import dlab.web.navigation.NavigationConfig;
import dlab.web.page.DatenlaborPage;

import org.apache.wicket.Page;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Standard message page with title, main message block, optional support information and actions.
 */
public class MessagePage extends DatenlaborPage
{
	private static final long serialVersionUID = 1L;

	/**
	 * Embed the stylesheet for the message box.
	 */
	public static Behavior getMessageCssHeader()
	{
		// A configured message stylesheet replaces the default; when getMessageCss returns null,
		// the built-in message.css reference is used.
		NavigationConfig navigationConfig = DatenlaborApplication.get().getNavigationConfig();

		if (navigationConfig.getMessageCss() == null)
			return new HeaderCSSContribution(MessageCssReference.INSTANCE);
		else
			return new HeaderCSSContribution(navigationConfig.getMessageCss());
	}

	private MultiLineLabel message;

	private ActionPanel messageActions;

	private MultiLineLabel messageTitle;

	private SupportNameAndAddressPanel supportInfo;

	public MessagePage()
    {
        super();

        init();
    }
	
	public MessagePage(Class<? extends Page> responsePageClass, PageParameters responseParameters)
    {
        super(responsePageClass, responseParameters);

        init();
    }
	
    public MessagePage(Page responsePage)
    {
        super(responsePage);

        init();
    }
    
    public MessagePage(PageParameters parameters)
	{
		super(parameters);

		init();
	}

	/**
	 * Actions go into the action panel, not onto the page itself.
	 */
	public void addAction(AbstractAction action)
	{
		getMessageActions().add(action);
	}
	
	/**
	 * @see #addAction(AbstractAction)
	 */
	public void add(AbstractAction action)
	{
		// With this overload, add(action) on an AbstractAction also lands in the action panel.
		addAction(action);
	}
	
    public ActionPanel getMessageActions()
	{
		return messageActions;
	}

    /**
     * Each child is assigned before its visibility setter runs, because those setters dereference
     * the field; calling setSupportInfoVisible before supportInfo is created would throw
     * NullPointerException.
     */
    private MessagePage init()
	{
		add(getMessageCssHeader());

		setPageTitle(new StringResourceModel("messagePageTitle", this, new Model<MessagePage>(this)));

		setSmartValidationProcessor(null);

		messageTitle = new MultiLineLabel("messageTitle");
		setEscapeModelStrings(false);
		setMessageTitleVisible(true);
		add(messageTitle);

		message = new MultiLineLabel("message");
		setMessageVisible(true);
		// The message text is written without escaping, so any markup in it is rendered as HTML.
		message.setEscapeModelStrings(false);
		add(message);

		supportInfo = new SupportNameAndAddressPanel("supportInfo", false);
		// Support info starts hidden; subclasses such as NotAvailablePage switch it on.
		setSupportInfoVisible(false);
		add(supportInfo);

		messageActions = new ActionPanel("messageActions");
		add(messageActions);

		return this;
	}

	@Override
	public boolean isEnforceAuthentication()
	{
		// Display the message page regardless of any enforceAuthentication settings.
		return false;
	}

	public boolean isMessageTitleVisible()
	{
		return messageTitle.isVisibilityAllowed();
	}
	
	public boolean isMessageVisible()
	{
		return message.isVisibilityAllowed();
	}
	
	public boolean isSupportInfoVisible()
	{
		// Both conditions must hold: the flag set through setSupportInfoVisible and a non-null
		// support contact in the application.
		return supportInfo.isVisibilityAllowed() && DatenlaborApplication.get().getSupportContact() != null;
	}

	public MessagePage setMessage(IModel<String> messageModel)
	{
        message.setDefaultModel(messageModel);
        
        return this;
	}

	/**
	 * Wraps the plain text in a new Model, replacing any model set earlier.
	 */
	public MessagePage setMessage(String messageText)
	{
        message.setDefaultModel(new Model<String>(messageText));
        
        return this;
	}

	public MessagePage setMessageTitle(IModel<String> messageTitleModel)
	{
        messageTitle.setDefaultModel(messageTitleModel);
        
        return this;
	}

	public MessagePage setMessageTitle(String messageTitleText)
	{
        messageTitle.setDefaultModel(new Model<String>(messageTitleText));
        
        return this;
	}

	/**
	 * This sets visibilityAllowed, so the label's own visibility logic still applies on top of
	 * this flag.
	 */
	public MessagePage setMessageTitleVisible(boolean visible)
	{
		messageTitle.setVisibilityAllowed(visible);
        
        return this;
	}

	public MessagePage setMessageVisible(boolean visible)
	{
		message.setVisibilityAllowed(visible);
		
		return this;
	}

	public MessagePage setSupportInfoVisible(boolean visible)
	{
		supportInfo.setVisibilityAllowed(visible);
        
        return this;
	}
}
