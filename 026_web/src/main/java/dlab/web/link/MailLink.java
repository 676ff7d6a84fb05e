package dlab.web.link;

import dlab.util.text.StringUtils;

import java.net.URLEncoder;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Link component to create a mailto link.
 * Example:
 * mailto:address?subject=Subject&amp;body=Body
 *
 */
public class MailLink extends ExternalLink
{
    private static final long serialVersionUID = 1L;

    private IModel<String> body;
    private IModel<String> subject;

  /**
    * Create mail link.
    * 
    * @param id
    * @param mailAddress
    */
    public MailLink(final String id, final IModel<String> mailAddress)
    {
        // An empty model takes the place of a null address, so the default model is never null.
        super(id, mailAddress != null ? mailAddress : new Model<String>());
     }

    /**
     * Create mail link.
     * 
     * @param id
     * @param mailAddress
     * @param label
     */
    public MailLink(final String id, final IModel<String> mailAddress, final IModel<String> label)
    {
        // The label falls back to the address model when the label, or its current value, is null.
        // That value is checked only at construction.
        super(id, mailAddress != null ? mailAddress : new Model<String>(), 
                 label != null && label.getObject() != null ? label : mailAddress);
     }

   /**
     * Create mail link.
     * 
     * @param id
     * @param mailAddress
     */
    public MailLink(final String id, final String mailAddress)
    {
        super(id, mailAddress);
     }

     /**
      * Create mail link.
      * 
      * @param id
      * @param mailAddress
      * @param label
      */
     public MailLink(final String id, final String mailAddress, final String label)
     {
         // A null label falls back to the address text.
         super(id, mailAddress, label != null ? label : mailAddress);
      }

    /**
     * Get mail address.
     * 
     * @return mail address.
     */
    public IModel<String> getMailAddress()
    {
        return (IModel<String>) getDefaultModel();
    }


    /**
     * Get mail address.
     * 
     * @return mail address.
     */
    public String getMailAddressString()
    {
        // Returns an empty string instead of null, so the href and title code can treat "no
        // address" as empty.
        String _info = "";
        if (getDefaultModelObject() != null)
        {
            _info = getDefaultModelObjectAsString();
        }
        return _info;
    }

    /**
     * Get body text.
     * 
     * @return body text. 
     */
    public String getMailBodyString()
    {
        return body != null ? body.getObject() : null;
    }

    /**
     * Get mailto: href
     * 
     * @return mailto: href
     */
    private String getMailHref()
    {
        StringBuilder _sb = new StringBuilder();
        _sb.append("mailto:");
        if (StringUtils.isNotEmpty(getMailAddressString()))
        {
            _sb.append(getMailAddressString());
        }
        // The "?" is added only when the subject or the body is non-empty.
        if (StringUtils.isNotEmpty(getMailSubjectString()) || (StringUtils.isNotEmpty(getMailBodyString())))
        {
            _sb.append("?");    
        }
        if (getMailSubjectString() != null)
        {
            _sb.append("&subject=");
            _sb.append(encode(getMailSubjectString()));    
        }
        if (getMailBodyString() != null)
        {
            _sb.append("&body=");
            _sb.append(encode(getMailBodyString()));    
        }
        return _sb.toString();
    }

    /**
     * Encode url addition elements
     * 
     * @param url
     * @return encoded text, or the text itself if encoding fails
     */
    private String encode(final String url)
    {
        if (url != null)
        {
            try
            {
                // URLEncoder turns spaces into "+", which mail clients do not read as spaces, so
                // those are set back to spaces. A literal plus is encoded as %2B and is kept: "a
                // b+c" becomes "a b%2Bc".
                return URLEncoder.encode(url, "UTF-8").replaceAll("\\+", " ");    
            }
            catch (Throwable e)
            {
                return url;
            }
        }
        return url;
    }

    /**
     * Get subject text.
     * 
     * @return subject text. 
     */
    public String getMailSubjectString()
    {
        return subject != null ? subject.getObject() : null;
    }

    /**
     * Write mailto-attributes and get body/label
     * 
     * @param tag
     */
    @Override
    public void onComponentTag(final ComponentTag tag)
    {
        super.onComponentTag(tag);
        // An empty address uses a separate title resource. Otherwise the link itself is the model
        // for placeholders in "mailLinkSend".
        if (StringUtils.isEmpty(getMailAddressString()))
        {
            tag.getAttributes().put("title", getString("mailLinkSendNoAddress"));    
        }
        else
        {
            tag.getAttributes().put("title", getString("mailLinkSend", new Model<MailLink>(this)));
        }
        // This is set after super.onComponentTag, so it replaces any href written by ExternalLink.
        tag.getAttributes().put("href", getMailHref());
    }

    /**
     * Set body.
     * 
     * @param body
     */
    public void setMailBody(final IModel<String> body)
    {
        this.body = body;
    }

    /**
     * Set body.
     * 
     * @param body
     */
    public void setMailBody(final String body) 
    {
        this.body = new Model<String>(body);
    }

    /**
     * Set subject.
     * 
     * @param subject
     */
    public void setMailSubject(final IModel<String> subject)
    {
        this.subject = subject;
    }

    /**
     * Set subject
     * 
     * @param subject
     */
    public void setMailSubject(String subject)
    {
        this.subject = new Model<String>(subject);
    }
}
