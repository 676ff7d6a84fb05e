/*
 * Renders an anchor link that opens an image or other resource in a fancybox lightbox. Each
 * constructor wraps its source, picks image or iframe mode and calls init, which forces a markup
 * id and registers a dom-ready script model. At render time, onComponentTag writes the type, title
 * and group attributes, and the model asks getFancyBoxJS for a jQuery call built from
 * FancyboxOptions, or from FancyboxGroup for grouped links.
 */
package dlab.web.link.fancybox;

import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.util.text.StringUtils;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.HeaderJavaScriptContribution;
import dlab.web.behaviors.HeaderOnDomReadyJavaScriptContribution;
import dlab.web.binary.BinaryResource;
import dlab.web.binary.InlineBinaryResource;
import dlab.web.img.ImageResource;
import dlab.web.link.NonCachingResourceLink;

import org.apache.wicket.Component;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;

public class Fancybox extends NonCachingResourceLink<BinaryResource>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Add header contributions.
	 * 
	 * @param component
	 */
	public static void addHeaderContributions(Component component)
	{
		component.add(new HeaderJavaScriptContribution(FancyboxJsReference.INSTANCE));
		component.add(new HeaderCSSContribution(FancyboxCssReference.INSTANCE));

		component.add(new HeaderCSSContribution(FancyboxButtonsCssReference.INSTANCE));
		component.add(new HeaderJavaScriptContribution(FancyboxButtonsJsReference.INSTANCE));

		component.add(new HeaderCSSContribution(FancyboxThumbsCssReference.INSTANCE));
		component.add(new HeaderJavaScriptContribution(FancyboxThumbsJsReference.INSTANCE));

	}

	

	/**
	 * When this link is its group's main member, these options drive the script for the whole
	 * group.
	 */
	private FancyboxOptions fancyboxOptions = new FancyboxOptions();
	private FancyboxGroup group;
	/**
	 * Only the IImage and ImageResource constructors keep image mode; every other constructor
	 * switches to iframe.
	 */
	private Type type = Type.image;

	
	
	/**
	 * Instantiates a new fancybox.
	 * 
	 * @param id
	 * @param image
	 */
	public Fancybox(final String id, final IImage image)
	{
		super(id, new InlineBinaryResource(image));
		init();
	}
	

	/**
	 * Instantiates a new fancybox.
	 * 
	 * @param id
	 * @param image
	 */
	public Fancybox(final String id, final ImageResource image)
	{
		super(id, new InlineBinaryResource(image));
		init();
	}


	/**
	 * Instantiates a new fancybox.
	 * 
	 * @param id
	 * @param binary
	 */
	public Fancybox(final String id, final IBinary binary)
	{
		// Delegates to the overload that matches the wrapper's static type, which sets iframe mode
		// and calls init.
		this(id, new InlineBinaryResource(binary));
	}
	
	
	/**
	 * Instantiates a new fancybox.
	 * 
	 * @param id
	 * @param resource
	 */
	public Fancybox(final String id, final IResource resource)
	{
		super(id, resource);
		this.type = Type.iframe;
		init();
	}

	/**
	 * Instantiates a new fancybox.
	 * 
	 * @param id
	 * @param binary
	 */
	public Fancybox(final String id, final BinaryResource binary)
	{
		super(id, new InlineBinaryResource(binary));
		this.type = Type.iframe;
		init();
	}


	/**
	 * Instantiates a new fancybox.
	 * 
	 * @param id
	 * @param reference
	 */
	public Fancybox(final String id, final ResourceReference reference)
	{
		super(id, reference);
		this.type = Type.iframe;
		init();
	}


	private void addFancyboxJs()
	{
		// The script is built lazily through the model, so options, enabled state and group set
		// after construction still count; disabled links yield null.
		add(new HeaderOnDomReadyJavaScriptContribution(new Model<String>()
		{
			private static final long	serialVersionUID	= 1L;

			public String getScript()
			{
				if (isEnabled())
				{
					return getFancyBoxJS();
				}
				else
				{
					return null;
				}
			}

			@Override
			public String getObject()
			{
				return getScript();
			}
		}));
	}


	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof Fancybox))
			return false;
		// Equality compares markup ids only.
		return (getMarkupId().equals(((Fancybox) obj).getMarkupId()));
	}


	public String getBoxOptionsAsString()
	{
		return this.getOptions().getBoxOptionsAsString();
	}


	private String getFancyBoxJS()
	{
		// An ungrouped link selects only itself, e.g. markup id img12 gives '#img12'.
		String selector = group != null ? group.getGroupSelector() : "#" + getMarkupId(true);
		String options = getBoxOptionsAsString();
		if (group != null)
		{
			// Only the main member emits a script, one call covering every member with this link's
			// options; other members return null, so the group is bound once.
			if (group.getMain() == this)
			{
				return group.getFancyboxJs(fancyboxOptions);
			}
			return null;
		}		
		else if (StringUtils.isEmpty(options))
		{
			return "$('" + selector + "').fancybox();";
		}
		else
		{
			return "$('" + selector + "').fancybox({" + options + "});";
		}
	}


	public FancyboxGroup getGroup()
	{
		return group;
	}
	

	public FancyboxOptions getOptions()
	{
		return fancyboxOptions;
	}


	/**
	 * Forces the markup id into the tag, even as a hidden placeholder, so '#id' selectors built
	 * for this link and its group match the rendered element.
	 */
	private void init()
	{
		setOutputMarkupPlaceholderTag(true);
		addFancyboxJs();
	}


	

	@Override
	protected void onInitialize()
	{
		// The component must already be attached to a page here, since the header behaviors go
		// onto the page.
		addHeaderContributions(getPage());
		super.onInitialize();
	}


	@Override
	public void renderHead(IHeaderResponse response)
	{
		response.render(JavaScriptHeaderItem.forReference(FancyboxJsReference.INSTANCE));
		response.render(CssHeaderItem.forReference(FancyboxCssReference.INSTANCE));
		response.render(JavaScriptHeaderItem.forReference(FancyboxButtonsJsReference.INSTANCE));
		response.render(CssHeaderItem.forReference(FancyboxButtonsCssReference.INSTANCE));
		response.render(JavaScriptHeaderItem.forReference(FancyboxThumbsJsReference.INSTANCE));
		response.render(CssHeaderItem.forReference(FancyboxThumbsCssReference.INSTANCE));
		super.renderHead(response);
	}


	@Override
	protected void onComponentTag(ComponentTag tag)
	{
		// Only an anchor tag is accepted.
		checkComponentTag(tag, "a");
		super.onComponentTag(tag);

		if (getOptions().getTitle() != null)
		{
			tag.put("title", getOptions().getTitle());
		}

		// The class attribute is overwritten, not merged, e.g. an iframe link gets class
		// 'fancybox.iframe' and data-fancybox-type 'iframe'.
		if (type.equals(Type.iframe))
		{
			tag.put("class", "fancybox.iframe");
			tag.put("data-fancybox-type", "iframe");
		}
		else
		{
			tag.put("class", "fancybox.image");
			tag.put("data-fancybox-type", "image");
		}

		if (group != null)
		{
			tag.put("data-fancybox-group", group.getName());
		}
	}


	/**
	 * Sets a group for this fancybox.
	 * 
	 * @param group
	 *            the group to assign this fancybox to.
	 * @return this for chaining.
	 */
	public Fancybox setGroup(FancyboxGroup group)
	{
		// Leaving the previous group lets that group pick a new main link. The new group must not
		// be null and must not hold string ids, or addFancybox throws IllegalStateException.
		if (this.group != null)
			this.group.removeFancybox(this);

		this.group = group;
		group.addFancybox(this);

		return this;
	}


	
	private enum Type
	{
		image, iframe;
	}

}
