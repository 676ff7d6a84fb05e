package dlab.web.message;

import org.apache.wicket.request.resource.CssResourceReference;

/**
 * Static link to the banner.css file with the style definitions for MessageBannerPage.
 */
public class BannerCssReference extends CssResourceReference
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * One shared instance; the constructor is private, so references go through INSTANCE.
	 */
	public static final CssResourceReference INSTANCE = new BannerCssReference();

	private BannerCssReference()
	{
		super(BannerCssReference.class, "banner.css");
	}
}
