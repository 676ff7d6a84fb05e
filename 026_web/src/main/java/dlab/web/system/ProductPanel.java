package dlab.web.system;

import dlab.web.link.WebLink;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductPanel extends Panel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(ProductPanel.class);

    Label   productName;

    Label   productVersion;

    Label   copyright;

    WebMarkupContainer  productUrlWrapper;

    WebLink productUrl;

    Label   productLicenseName;

    WebMarkupContainer  productLicenseUrlWrapper;

    WebLink productLicenseUrl;

    /**
     * Create this panel.
     *
     * @param   id          Wicket component identifier of this panel.
     * @param   productInfo The product information to show. Must not be <b>null</b>.
     */
    public ProductPanel(final String id, final IProductInfo productInfo) {
        super(id);

        init(productInfo);
    }
    private ProductPanel init(final IProductInfo productInfo) {
        // Fails fast on null before any getter is used.
        if (productInfo == null) {
            throw(new IllegalArgumentException("productInfo must not be null"));
        }

        productName = new Label("productName", productInfo.getProductName());

        // A missing name hides the label and is logged as a warning; it is the only missing value
        // that gets logged.
        if (productInfo.getProductName() == null) {
            productName.setVisibilityAllowed(false);

            logger.warn("no product name available to display");
        }

        add(productName);

        productVersion = new Label("productVersion", productInfo.getProductVersion());

        if (productInfo.getProductVersion() == null) {
            productVersion.setVisibilityAllowed(false);
        }

        add(productVersion);

        copyright = new Label("copyright", productInfo.getCopyright());

        if (productInfo.getCopyright() == null) {
            copyright.setVisibilityAllowed(false);
        }

        add(copyright);

        // The wrapper is added to the panel first and its children attached afterwards; hiding the
        // wrapper hides both the caption and the link.
        productUrlWrapper = new WebMarkupContainer("productUrlWrapper");
        add(productUrlWrapper);

        // The link is created even for a null URL, so the component tree has the same shape either
        // way; visibility is controlled through the wrapper.
        productUrl = new WebLink("productUrl", productInfo.getProductUrl());

        if (productInfo.getProductUrl() == null) {
            productUrlWrapper.setVisibilityAllowed(false);
        }

        productUrlWrapper.add(new Label("productUrlLabel", new StringResourceModel(
                "productUrlLabel", this, null)));
        productUrlWrapper.add(productUrl);

        // The name label is always built; for example, with name "MIT" and a license URL set, only
        // the link below is shown, while with no URL the plain text "MIT" appears instead.
        productLicenseName = new Label("productLicenseName", productInfo.getProductLicenseName());

        // the plain license name is only shown when there is no license link
        if ((productInfo.getProductLicenseName() == null) || (productInfo.getProductLicenseUrl() != null)) {
            productLicenseName.setVisibilityAllowed(false);
        }

        add(productLicenseName);

        productLicenseUrlWrapper = new WebMarkupContainer("productLicenseUrlWrapper");
        add(productLicenseUrlWrapper);

        // The same license URL is passed for both string arguments, whereas the product link above
        // receives only its URL.
        productLicenseUrl = new WebLink("productLicenseUrl", productInfo.getProductLicenseUrl(),
                productInfo.getProductLicenseUrl());

        if (productInfo.getProductLicenseUrl() == null) {
            productLicenseUrlWrapper.setVisibilityAllowed(false);
        }

        productLicenseUrlWrapper.add(new Label("productLicenseUrlLabel", new StringResourceModel(
                "productLicenseUrlLabel", this, null)));
        productLicenseUrlWrapper.add(productLicenseUrl);

        return(this);
    }
}
