package dlab.web.img;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.request.resource.PackageResourceReference;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * Tiny logo image component.
 *
 */
public class TinyLogo extends Image {

    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_LOGO = "datenlabor_01.gif";
    private static final PackageResourceReference DEFAULT_LOGO_RESOURCE = new PackageResourceReference (TinyLogo.class, DEFAULT_LOGO);
    private String logo;

    /**
     * Returns the default logo resource reference.
     *
     * @return  Default logo resource reference.
     */
    public static ResourceReference getDefaultLogoReference () {
        return DEFAULT_LOGO_RESOURCE;
    }

    /**
     * Construction.
     *
     * @param id          Wicket id
     */
    public TinyLogo(String id) {
        super(id);
        // This behaves like Logo(id): a null logo falls back to the packaged default.
        init(null);
    }

    /**
     * Construction.
     * 
     * @param id          Wicket id
     * @param logo        Logo reference.
     */
    public TinyLogo(String id, String logo) {
        super(id);
        init(logo);
    }

    /**
     * Initializes the component.
     * 
     * @param logo  Logo reference.
     */
    private void init(String logo) {
        this.logo = logo;
        // A null logo uses the packaged gif, otherwise the given string becomes the raw src.
        if (logo == null) {
            setImageResourceReference(DEFAULT_LOGO_RESOURCE);
        }
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        super.onComponentTag(tag);
        if (logo != null) {
            // The raw logo string replaces any src that super rendered.
            tag.getAttributes().put("src", logo);
        }
    }
}
