/*
 * Builds the read-only view of a name-and-address document as a Wicket panel whose default model
 * holds the NameAndAddressContent. Construction adds three children in order. The first is a tag
 * display bound to the content's workspaceName and tagging properties. The second is the shared
 * NameAndAddressPanel, with its map switched on or off by the application config. The third is a
 * footer created with false as its third argument.
 */
package dlab.memyak.document.nameandaddress;

import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.tagging.ITagging;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.memyak.tagging.TagSet;
import dlab.web.application.DatenlaborApplication;
import dlab.web.nameandaddress.NameAndAddressPanel;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

public class NameAndAddressContentPanel extends Panel {
	
	private static final long serialVersionUID = 1L;
	
    public NameAndAddressContentPanel(String id, IModel<NameAndAddressContent> model) {
		super(id, model);
		init();
	}
	
	@SuppressWarnings("serial")
	private IModel<IVersionContent> getContentModel() {
		// An anonymous model that reads the panel's model object again on each getObject call, so
		// the tag model keeps following the content even if the panel's model object changes
		// later.
		return new Model<IVersionContent>() {
			public IVersionContent getObject() {
				return getModelObject();
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	public IModel<NameAndAddressContent> getModel() {
		return (IModel<NameAndAddressContent>)getDefaultModel();
	}
	
	public NameAndAddressContent getModelObject() {
		return (NameAndAddressContent)getDefaultModelObject();
	}
	
	private boolean isMapVisible() {
	    DatenlaborApplication application = (DatenlaborApplication) getApplication();
	    return application.getApplicationConfig().isAllowMaps();
	}
	
	private void init() {
		add(new TagSet("tagging", new PropertyModel<String>(getModel(), "workspaceName"),
			               new PrimaryTagModel(getContentModel(), new PropertyModel<ITagging>(getModel(), "tagging"))));

		NameAndAddressPanel address = new NameAndAddressPanel("nameAndAddress", getModel());
		address.setMapVisible(isMapVisible());
		add(address);
		
		add(new FooterPanel("footerPanel", getModel(), false));
	}
	
}
