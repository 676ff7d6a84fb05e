package dlab.web.nameandaddress;

import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * A panel containing information about how to contact the support team. The panel shows a prompt message to inform the user
 * how to contact the support people below and displays the name, address and contact information of the support team.
 */
public class SupportNameAndAddressPanel extends Panel
{
    private static final long serialVersionUID = 1L;

    /**
     * The displaySkypeStatus flag is passed to init, which never reads it.
     */
    public SupportNameAndAddressPanel(String id, boolean displaySkypeStatus)
    {
        super(id);

        init(displaySkypeStatus);
    }

    private void init(boolean displaySkypeStatus)
    {
        // Support prompt message
        add(new MultiLineLabel("supportPrompt", new StringResourceModel("supportPrompt", this, new Model(DatenlaborSession.get()))));

        // Support contact
        NameAndAddressPanel supportAddress = new NameAndAddressPanel("supportContact",
            new CompoundPropertyModel(DatenlaborApplication.get().getSupportContact()), true);
        add(supportAddress);

        add(new AttributeModifier("class", "supportInfo"));
    }
}
