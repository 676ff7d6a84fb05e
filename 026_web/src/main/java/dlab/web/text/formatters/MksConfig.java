/*
 * Holds the settings for turning MKS numbers into links: an on/off switch and a MessageFormat
 * pattern that makeUrl fills with the number.
 */
package dlab.web.text.formatters;

import dlab.util.text.StringUtils;

import java.io.Serializable;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MksConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    private final static Logger logger = LoggerFactory.getLogger(MksConfig.class);

    private boolean useMksUrls;

    private String mksUrl;

    public String getMksUrl() {
        return mksUrl;
    }

    public boolean isUseMksUrls() {
        return useMksUrls;
    }

    /**
     * The id replaces {0} in the pattern, so the pattern item/{0} with id 42 gives item/42. An
     * empty pattern (logged as a warning) or an empty id returns the id unchanged.
     */
    public String makeUrl(String mksId) {
        if (StringUtils.isEmpty(mksUrl)) {
            logger.warn("No MKS URL specified, can not make URL.");
            return mksId;
        }
        if (StringUtils.isNotEmpty(mksId)) {
            MessageFormat mf = new MessageFormat(mksUrl);
            Object[] args = { mksId };
            return mf.format(args);
        } else {
            return mksId;
        }

    }

    public void setMksUrl(String mksUrl) {
        this.mksUrl = mksUrl;
    }

    public void setUseMksUrls(boolean useMksWebLinks) {
        this.useMksUrls = useMksWebLinks;
    }

}
