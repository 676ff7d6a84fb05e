/*
 * Static helpers parse and build mail strings of the form name <address>, extracting the domain,
 * display name or bare address, or joining a name and address.
 */
package dlab.mail.util;

import dlab.util.text.StringUtils;

public class MailAddress {
	
	public static String extractDomain(String mailAddress){
		if(StringUtils.isNotEmpty(mailAddress)){
			int _idx = mailAddress.lastIndexOf('@');
			if(_idx>0 && _idx<mailAddress.length()-1){
				int _end = mailAddress.lastIndexOf(">");
				if(_end>_idx){
					return mailAddress.substring(_idx+1,_end);
				}
				return mailAddress.substring(_idx+1);
			}
		}
		return null;
	}
	
	public static String getNameFromAddress(String mailAddress){
		if(StringUtils.isNotEmpty(mailAddress)){
			int i = mailAddress.indexOf("<");
			// Requires text before <, so a bare <addr> yields null.
			if(i>0){
				String _name = StringUtils.trimWhiteSpace(mailAddress.substring(0,i));
				int _start = _name.indexOf("\"");
				int _end = _name.lastIndexOf("\"");
				
				// Quotes are stripped only when they enclose the whole trimmed name.
				if(_start==0 && _end==_name.length()-1){
					return _name.substring(_start+1,_end);
				}
				return _name;
			}
		}
		return null;
	}
	
	public static String makeAddress(String name, String mailAddress){
		if(StringUtils.isNotEmpty(mailAddress) && StringUtils.isNotEmpty(name)){
			String _name = StringUtils.trimWhiteSpace(name);
			int _start = _name.indexOf("\"");
			int _end = _name.lastIndexOf("\"");
			
			if(_start==0 && _end==_name.length()-1){
				_name = _name.substring(_start+1,_end);
				return _name + " <"+mailAddress+">";
			}
			// Unquoted names get quotes added, using the untrimmed name.
			return "\""+name + "\" <"+mailAddress+">";
		}
		// A missing name or address returns the address as given.
		return mailAddress;
	}
	
	/**
	 * Gir adressen uten navn fra formen: navn <adresse>
	 * @param mailAddress adresse, eventuelt med navn
	 * @return adressen mellom < og >, ellers mailAddress uendret
	 */
	public static String removeNameFromAddress(String mailAddress){
		if(StringUtils.isNotEmpty(mailAddress)){
			int _start = mailAddress.indexOf("<");
			if(_start>=0){
				int _end = mailAddress.lastIndexOf(">");
				if(_end>_start){
					return StringUtils.trimWhiteSpace(mailAddress.substring(_start+1,_end));
				}
			}
		}
		return mailAddress;
	}
}
