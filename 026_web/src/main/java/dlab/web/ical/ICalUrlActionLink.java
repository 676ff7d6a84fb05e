/*
 * Adds no behaviour of its own. Each constructor passes its optional component id and its URL,
 * given as a plain string or as a string model, unchanged to the URL action link it extends.
 */
package dlab.web.ical;

import dlab.web.url.UrlActionLink;

import org.apache.wicket.model.IModel;

public class ICalUrlActionLink extends UrlActionLink {
	// Attributes ************************************************************************************************
    private static final long serialVersionUID = 1L;
    
    // Constructor ***********************************************************************************************
    public ICalUrlActionLink(IModel<String> url) {
        super(url);
    }
    
    public ICalUrlActionLink(String url) {
        super(url);
    }
    
    public ICalUrlActionLink(String id, IModel<String> url) {
        super(id, url);
    }
    
    public ICalUrlActionLink(String id, String url) {
    	super(id, url);
    }
}
