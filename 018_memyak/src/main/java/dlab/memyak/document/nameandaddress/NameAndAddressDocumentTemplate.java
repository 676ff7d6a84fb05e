/*
 * Registers the name-and-address document type. It supplies an empty NameAndAddressContent as
 * default content for every locale, uses NameAndAddressPage for display and
 * NameAndAddressEditablePage for editing in every workspace, gives the short key "Address", and
 * reports no custom-status support.
 */
package dlab.memyak.document.nameandaddress;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class NameAndAddressDocumentTemplate extends DocumentTemplate<NameAndAddressContent> {
	
	private static final long serialVersionUID = 1L;
	
	public NameAndAddressDocumentTemplate() {
	}
	
	/**
	 * The locale argument is unused; every new document starts with empty address fields.
	 */
	public NameAndAddressContent createDefaultContent(Locale locale) {
		return new NameAndAddressContent();
	}
	
	public Class<NameAndAddressContent> getContentClass() {
		return NameAndAddressContent.class;	
	}
	
	public Class<? extends IDocument<NameAndAddressContent>> getDisplayClass(String workspace) {
		return NameAndAddressPage.class;
	}
	
	public Class<? extends IEditableDocument<NameAndAddressContent>> getEditClass(String workspace) {
		return NameAndAddressEditablePage.class;
	}
	
	public String getShortKey() {
		return "Address"; 
	}
	
	public boolean isSupportCustomStatus() {
        return false;
    }
	
}
