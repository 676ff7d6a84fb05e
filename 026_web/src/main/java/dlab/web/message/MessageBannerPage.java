package dlab.web.message;

import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.navigation.NavigationConfig;

import org.apache.wicket.Page;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.request.mapper.parameter.PageParameters;

/**
 * Standard message page with banner headline.
 * <p>
 * Automatically adds a header CSS contribution with the default style definition banner.css, or with a specific stylesheet if configured accordingly in NavigationConfig.
 * <p>
 * Messages are built with a page title, a banner title, the main message and - if necessary - support information with addition contact details and/or actions.
 * <c>MessageBannerPage</c> can work with all combinations of <c>PageParameters</c> and responsePage targets.
 */
public class MessageBannerPage extends MessagePage
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Embed the stylesheet for the banner.
	 */
	public static Behavior getBannerCssHeader()
	{
		// A configured stylesheet replaces banner.css; it is not added alongside it.
		NavigationConfig navigationConfig = DatenlaborApplication.get().getNavigationConfig();

		if (navigationConfig.getBannerCss() == null)
			return new HeaderCSSContribution(BannerCssReference.INSTANCE);
		else
			return new HeaderCSSContribution(navigationConfig.getBannerCss());
	}

	public MessageBannerPage()
    {
		super();
		
		// Runs after MessagePage.init, so the page carries both the message and the banner
		// stylesheet.
		add(getBannerCssHeader());
    }

	public MessageBannerPage(PageParameters pageParameters)
	{
		super(pageParameters);

		add(getBannerCssHeader());
	}

	public MessageBannerPage(Class<? extends Page> responsePageClass, PageParameters responseParameters)
    {
        super(responsePageClass, responseParameters);

        add(getBannerCssHeader());
    }

    public MessageBannerPage(Page responsePage)
    {
        super(responsePage);

        add(getBannerCssHeader());
    }
}
