/*
 * Shows technical information as four child panels: product, vendor, client and server. Each is
 * filled from a static accessor when the panel is built. The child ids must match the ids in this
 * panel's markup.
 */
package dlab.web.system;

import dlab.api.nameandaddress.INameAndAddress;
import dlab.util.nameandaddress.UlfSchneiderNameAndAddress;
import dlab.web.application.DatenlaborApplication;
import dlab.web.nameandaddress.NameAndAddressPanel;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;

/**
 * Panel for technical informations: Product, Vendor, Client and Server. Product
 * information are supplied by the app, see getProduct() method.
 * 
 */
public class TecInfoPanel extends Panel {

    private static final long serialVersionUID = 1L;

    /**
     * Field initializers run after super(id), so the application returned by
     * DatenlaborApplication.get() must already exist when this panel is constructed.
     */
    INameAndAddress supportContact = DatenlaborApplication.get()
            .getSupportContact();

    public TecInfoPanel(String id) {
        super(id);
        init();
    }

    private void init() {
        add(new ProductPanel("productInfo", DatenlaborApplication.get()
                .getProduct()));
        add(new NameAndAddressPanel("vendorInfo", new CompoundPropertyModel(
                UlfSchneiderNameAndAddress.get())));
        add(new ClientPanel("clientInfo", ClientInfo.get()));
        add(new ServerPanel("serverInfo", ServerInfo.get()));
    }

}
