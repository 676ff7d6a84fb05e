/*
 * Holds the settings for one fancybox call and renders them as the body of a JavaScript object
 * literal without its outer braces, which callers wrap in fancybox({...}). The constructor's
 * defaults turn on the buttons and thumbs helpers and place the title outside the frame. Arrows,
 * close button and next-on-click start off, padding starts at 10, and width and height start at 0.
 * The title text is not part of the string; Fancybox writes it as the anchor's title attribute.
 */
package dlab.web.link.fancybox;

import java.io.Serializable;

public class FancyboxOptions implements Serializable
{
	private static final long serialVersionUID = 1L;
	private boolean arrows;
	private boolean buttons;
	private boolean closeBtn;
	private boolean nextClick;
	private boolean thumbs;
	private int padding = 10;
	private int width;
	private int height;
	private String title;
	private TitlePosition titlePosition;

	public FancyboxOptions()
	{
		setDefaultOptions();
	}

	/**
	 * Effects are fixed at 'none' and the overlay background at black. Width and height appear
	 * only when positive, e.g. width 800 and height 0 add only 'width : 800,'.
	 */
	public String getBoxOptionsAsString()
	{
		StringBuffer result = new StringBuffer();

		result.append("\nopenEffect : 'none',\n");
		result.append("closeEffect : 'none',\n");
		result.append("prevEffect : 'none',\n");
		result.append("nextEffect : 'none',\n");
		result.append("closeBtn : " + isCloseBtn() + ",\n");
		result.append("arrows : " + isArrows() + ",\n");
		result.append("nextClick  : " + isNextClick() + ",\n");
		result.append("padding : " + getPadding() + ",\n");

		result.append("fitToView : 'true',\n");

		if (getWidth() > 0)
		{
			result.append("width : " + getWidth() + ",\n");
		}

		if (getHeight() > 0)
		{
			result.append("height : " + getHeight() + ",\n");
		}

		result.append("helpers : {\n");

		result.append("overlay : {\n");
		result.append("css : { \n");
		result.append("'background' : 'rgb(0,0,0)'\n");
		result.append("}\n");

		result.append("},\n");

		result.append("title : {\n");
		// For example, OutsideFrame writes type : 'outside'.
		result.append("type : '" + getTitlePosition().getValue() + "'\n");
		result.append("},\n");

		if (isButtons())
		{
			result.append("buttons : {},\n");
		}

		if (isThumbs())
		{
			// Thumbnails are fixed at 50 by 50 pixels.
			result.append("thumbs : {\n");
			result.append("width  : 50,\n");
			result.append("height : 50\n");
			result.append("}\n");

		}

		result.append("}\n");

		return result.toString();
	}

	public int getHeight()
	{
		return height;
	}

	public int getPadding()
	{
		return padding;
	}

	public String getTitle()
	{
		return title;
	}

	public TitlePosition getTitlePosition()
	{
		// A null position, possible only after setTitlePosition(null), falls back to InsideFrame,
		// not to the constructor's OutsideFrame.
		if (titlePosition == null)
		{
			titlePosition = TitlePosition.InsideFrame;
		}

		return titlePosition;
	}

	public int getWidth()
	{
		return width;
	}

	public Boolean isArrows()
	{
		return arrows;
	}

	public boolean isButtons()
	{
		return buttons;
	}

	public Boolean isCloseBtn()
	{
		return closeBtn;
	}

	public boolean isNextClick()
	{
		return nextClick;
	}

	public boolean isThumbs()
	{
		return thumbs;
	}

	public FancyboxOptions setArrows(boolean arrows)
	{
		this.arrows = arrows;
		return this;
	}

	public FancyboxOptions setButtons(boolean buttons)
	{
		this.buttons = buttons;
		return this;
	}

	public FancyboxOptions setCloseBtn(boolean closeBtn)
	{
		this.closeBtn = closeBtn;
		return this;
	}

	public void setDefaultOptions()
	{
		setTitlePosition(TitlePosition.OutsideFrame);
		setThumbs(true);
		setButtons(true);
	}

	public FancyboxOptions setHeight(int height)
	{
		this.height = height;
		return this;
	}

	public FancyboxOptions setPadding(int padding)
	{
		this.padding = padding;
		return this;
	}

	
	public FancyboxOptions setThumbs(boolean thumbs)
	{
		this.thumbs = thumbs;
		return this;
	}

	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public FancyboxOptions setTitlePosition(TitlePosition titlePosition)
	{
		this.titlePosition = titlePosition;
		return this;
	}
	

	public FancyboxOptions setWidth(int width)
	{
		this.width = width;
		return this;
	}

	
	
}
