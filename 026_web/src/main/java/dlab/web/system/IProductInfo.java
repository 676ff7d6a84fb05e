package dlab.web.system;

import java.io.Serializable;

/**
 * Product details with settable fields; ordering is by product name, as implemented by
 * ProductInfo.
 */
public interface IProductInfo extends Serializable, Comparable<IProductInfo> {

    String getCopyright();

    String getProductLicenseName();

    String getProductLicenseUrl();

    String getProductName();

    String getProductUrl();

    String getProductVersion();

    void setCopyright(String copyright);

    void setProductLicenseName(String productLicenseName);

    void setProductLicenseUrl(String productLicenseUrl);

    void setProductName(String productName);

    void setProductUrl(String productUrl);

    void setProductVersion(String productVersion);
}
