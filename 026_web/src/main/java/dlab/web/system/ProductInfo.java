package dlab.web.system;

import dlab.util.text.TextMessageMap;

public class ProductInfo implements IProductInfo {

    private static final long serialVersionUID = 1L;

    /**
     * None of these fields is validated; any of them may be null.
     */
    String  productName;

    String  productVersion;

    String  copyright;

    String  productUrl;

    String  productLicenseName;

    String  productLicenseUrl;

    public ProductInfo() {
    }

    /**
     * The URL and license fields stay null until their setters are called.
     */
    public ProductInfo(final String productName, final String productVersion, final String copyright) {
        this.setProductName(productName);
        this.setProductVersion(productVersion);
        this.setCopyright(copyright);
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(final IProductInfo productInfo) {
        // A null name on this side counts as the empty string, so nameless products sort first;
        // for example, a null name compared with "Alpha" gives a negative result.
        String _thisCompareString  = ((getProductName() != null)
                ? getProductName()
                : "");

        String _otherCompareString = "";

        // A null argument is also compared as the empty string instead of throwing, so
        // compareTo(null) is zero for a nameless product and positive for any named one.
        if (productInfo != null) {
            _otherCompareString = ((productInfo.getProductName() != null)
                    ? productInfo.getProductName()
                    : "");
        }

        // String.compareTo is case sensitive and compares character codes, so "beta" sorts after
        // "Zeta".
        return(_thisCompareString.compareTo(_otherCompareString));
    }

    @Override
    public String getCopyright() {
        return(copyright);
    }

    @Override
    public String getProductLicenseName() {
        return(productLicenseName);
    }

    @Override
    public String getProductLicenseUrl() {
        return(productLicenseUrl);
    }

    @Override
    public String getProductName() {
        return(productName);
    }

    @Override
    public String getProductUrl() {
        return(productUrl);
    }

    @Override
    public String getProductVersion() {
        return(productVersion);
    }

    @Override
    public void setCopyright(final String copyright) {
        this.copyright = copyright;
    }

    @Override
    public void setProductLicenseName(final String productLicenseName) {
        this.productLicenseName = productLicenseName;
    }

    @Override
    public void setProductLicenseUrl(final String productLicenseUrl) {
        this.productLicenseUrl = productLicenseUrl;
    }

    @Override
    public void setProductName(final String productName) {
        this.productName = productName;
    }

    @Override
    public void setProductUrl(final String productUrl) {
        this.productUrl = productUrl;
    }

    @Override
    public void setProductVersion(final String productVersion) {
        this.productVersion = productVersion;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Each field is added under its own key; null values are passed as they are.
        TextMessageMap _messages = new TextMessageMap();

        _messages.add("productName", getProductName());
        _messages.add("productVersion", getProductVersion());
        _messages.add("copyright", getCopyright());
        _messages.add("productUrl", getProductUrl());
        _messages.add("productLicenseName", getProductLicenseName());
        _messages.add("productLicenseUrl", getProductLicenseUrl());

        return(_messages.toString());
    }
}
