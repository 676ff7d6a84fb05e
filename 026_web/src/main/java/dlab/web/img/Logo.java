package dlab.web.img;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.request.resource.PackageResourceReference;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * Logo image component.
 *
 */
public class Logo extends Image {

    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_LOGO = "datenlabor_frame.png";
    /**
     * The reference is resolved against this class, so the file must sit next to Logo in the
     * package.
     */
    private static final PackageResourceReference DEFAULT_LOGO_RESOURCE = new PackageResourceReference (Logo.class, DEFAULT_LOGO);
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
    public Logo(String id) {
        this(id, null);
    }

    /**
     * Construction.
     *
     * @param id          Wicket id
     * @param logo        Logo reference.
     */
    public Logo(String id, String logo) {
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
        // A null logo uses the packaged default, otherwise the given string is written as a raw
        // src in onComponentTag.
        if (logo == null) {
            setImageResourceReference(DEFAULT_LOGO_RESOURCE);
        }
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        super.onComponentTag(tag);
        if (logo != null) {
            // This overrides any src rendered by super, so the logo string is used verbatim as a
            // URL.
            tag.getAttributes().put("src", logo);
        }
    }
}
