/*
 * Collects the members of one fancybox gallery in one of two exclusive modes: Fancybox links, or
 * plain markup ids of any components. Once either mode is in use, trying the other throws
 * IllegalStateException until clear resets both. getGroupSelector joins the members' ids into one
 * jQuery selector, and getFancyboxJs wraps that selector in a fancybox call. In link mode, the
 * first box added is the main one, and it emits that script for the whole group.
 */
package dlab.web.link.fancybox;

import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.uid.UID;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Groups a collection of {@link Fancybox} instances. The references are either
 * {@link Fancybox} instances or ids collected by calling {@link #addFancybox(String)}.
 * <p>
 * The refered fancybox instances can be either another {@link Fancybox}
 * instance or any other Wicket component.
 * 
 */
public class FancyboxGroup implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Convenience method for creating a new {@link FancyboxGroup}.
	 * 
	 * @return
	 */
	public static FancyboxGroup get()
	{
		return new FancyboxGroup(UID.createUid());
	}
	
	/**
	 * This is the first box added. When it is removed, another remaining box takes its place, or
	 * null if none remain.
	 */
	private Fancybox main = null;
	private Set<Fancybox> boxes;
	private Set<String> ids;
	private final String name;
	private FancyboxOptions fancyboxOptions = new FancyboxOptions();

	/**
	 * Construct.
	 * 
	 * @param name
	 */
	public FancyboxGroup(String name)
	{
		this.name = name;
	}

	

	/**
	 * Called from Fancybox.setGroup. The set is created lazily, so a null set means link mode is
	 * unused.
	 */
	protected void addFancybox(Fancybox fb)
	{
		if (ids != null) throw new IllegalStateException("The "
			+ FancyboxGroup.class.getSimpleName() + " is in use by another consumer and can therefore not be used by " + Fancybox.class.getSimpleName());

		if (main == null)
		{
			main = fb;
		}

		if (boxes == null)
			boxes = new HashSet<Fancybox>();

		boxes.add(fb);
	}


	/**
	 * Adds the markup id of a component to this group.
	 * 
	 * @param id
	 */
	public void addFancybox(String id)
	{
		Arg.notEmpty(id, "id");

		if (boxes != null) throw new IllegalStateException("The "
			+ FancyboxGroup.class.getSimpleName() + " is in use by a " + Fancybox.class.getSimpleName() + " and can therefore not be used by other consuments.");

		if (ids == null)
			ids = new HashSet<String>();

		ids.add(id);
	}


	public void clear()
	{
		main = null;
		boxes = null;
		ids = null;
	}


	public String getBoxOptionsAsString()
	{
		return this.getOptions().getBoxOptionsAsString();
	}
	
	/**
	 * Uses the group's own options, while Fancybox calls the overload below with the main link's
	 * options.
	 */
	public String getFancyboxJs()
	{
		String options = getBoxOptionsAsString();		
	
		if (StringUtils.isEmpty(options))
		{
			return "$('" + getGroupSelector() + "').fancybox();";
		}
		else
		{		
			return "$('" + getGroupSelector() + "').fancybox({" + options + "});";
		}
	}
	
	public String getFancyboxJs(FancyboxOptions options)
	{
		String boxOptions = options.getBoxOptionsAsString();		
	
		if (StringUtils.isEmpty(boxOptions))
		{
			return "$('" + getGroupSelector() + "').fancybox();";
		}
		else
		{		
			return "$('" + getGroupSelector() + "').fancybox({" + boxOptions + "});";
		}
	}	

	protected String getGroupSelector()
	{
		// With no members the selector is empty, so the script becomes $('').fancybox(...).
		if (ids == null && boxes == null)
			return "";

		if (boxes != null && boxes.size() == 0)
			return "";

		if (ids != null && ids.size() == 0)
			return "";

		// At most one mode is non-null, because each add method refuses to mix them. For example,
		// ids {a, b} give '#a, #b', in HashSet order.
		if (ids != null)
		{
			Iterator<String> i = ids.iterator();
			StringBuffer selector = new StringBuffer("#" + i.next());

			while (i.hasNext())
			{
				selector.append(", #");
				selector.append(i.next());
			}

			return selector.toString();
		}
		else
		{
			Iterator<Fancybox> i = boxes.iterator();
			// Markup ids are read at call time, so they match the ids the links render with.
			StringBuffer selector = new StringBuffer("#" + i.next().getMarkupId());

			while (i.hasNext())
			{
				selector.append(", #");
				selector.append(i.next().getMarkupId());
			}

			return selector.toString();
		}
	}


	protected Fancybox getMain()
	{
		return main;
	}


	public String getName()
	{
		return name;
	}
	

	public FancyboxOptions getOptions()
	{
		return fancyboxOptions;
	}


	/**
	 * Removing an id does nothing when neither mode is in use or the id is unknown.
	 */
	protected void removeFancybox(String id)
	{
		if (ids != null)
		{
			ids.remove(id);
		}
		else if (boxes != null)
		{
			throw new IllegalStateException("The "
				+ FancyboxGroup.class.getSimpleName() + " is in use by a " + Fancybox.class.getSimpleName() + " and can therefore not be used by other consuments.");
		}
	}


	protected void removeFancybox(Fancybox fb)
	{
		if (boxes != null)
		{
			boxes.remove(fb);

			if (main == fb)
			{
				// HashSet order makes the new main box an arbitrary remaining one.
				main = (boxes.size() > 0) ? boxes.iterator().next() : null;
			}
		}
		else if (ids != null)
		{
			throw new IllegalStateException("The "
				+ FancyboxGroup.class.getSimpleName() + " is in use by another consumer and can therefore not be used by " + Fancybox.class.getSimpleName());
		}
	}
}
