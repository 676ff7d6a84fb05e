/*
 * Shows a notice and a recover link for content that carries a soft-removal marker, and hides
 * itself otherwise; onConfigure recomputes this every time from the model. The recover link shows
 * only when the content allows editing. Clicking it calls recover on the enclosing page, which
 * must implement IDocument. A style modifier adds bottom padding only while the panel is visible.
 */
package dlab.memyak.softremoval;

import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.actions.ActionLink;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class SoftRemovalInfoPanel extends Panel implements IVisibilityCalculator
{
	private class PaddingModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;

		public String getObject()
		{
			// A null value makes the AttributeModifier drop the style attribute, so a hidden panel
			// writes no padding.
			if(SoftRemovalInfoPanel.this.isVisibilityAllowed())
			{
				return "padding-bottom:10px;";
			}
			return null;
		}
	}

	private static final long serialVersionUID = 1L;

    public SoftRemovalInfoPanel(String id, IModel <? extends IGenericContent> content)
    {
    	super(id, content);
        init();
    }

    public SoftRemovalInfoPanel(String id, IGenericContent content)
    {
    	super(id, new Model<IGenericContent>(content));
        init();
    }

    private IGenericContent getModelObject()
    {
    	// Both constructors put an IGenericContent into the default model, which this cast relies
    	// on.
    	return (IGenericContent)getDefaultModelObject();
    }
    
    private void init()
    {
    	add(new Label("softRemovalInfoText", 
    			new StringResourceModel("softRemovalInfoText", this, null)));
    	add(new ActionLink("recoverActionLink", 
    			new StringResourceModel("recoverActionLabel", this, null))
    	{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility()
			{
				setVisibilityAllowed(SoftRemovalInfoPanel.this.getModelObject().isAllowedToEdit());
				return isVisibilityAllowed();
			}

			@Override
			public void onClick()
			{
				SoftRemovalInfoPanel.this.getDocument().recover();
			}

    	});
    	add(new AttributeModifier("style", new PaddingModel()));
    }
    
    private IDocument<?> getDocument()
    {
    	// The page itself is treated as the document; on a page that is not an IDocument, a click
    	// throws ClassCastException.
    	return (IDocument<?>)getPage();
    }

    @Override
    protected void onConfigure()
    {
    	super.onConfigure();
    	calculateVisibility();
    }
    
	public boolean calculateVisibility()
	{
		setVisibilityAllowed(getModelObject().hasSoftRemovalMarker());
		return isVisibilityAllowed();
	}
}
