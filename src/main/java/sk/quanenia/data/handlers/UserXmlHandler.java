/*
 * SAX handler that fills one UserDao from a user element: id, email, credit and country id come
 * from attributes, and the text inside the element is set as the name.
 */
package sk.quanenia.data.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.quanenia.data.dao.UserDao;

public class UserXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	
	private UserDao user = new UserDao();
	/**
	 * True only between the user start and end tags, so only text inside the user element is taken
	 * as the name.
	 */
	private boolean nameIn = false;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

    public UserDao getUser(){
        return this.user;
    }

	public void setUser(UserDao user){
		this.user = user;
	}

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		if(localName.equals("users")){
			
		}else if(localName.equals("user")){
			// id, credit and country_id must be numeric; a missing or bad value throws out of the
			// parse.
			user.setId(Integer.parseInt(attributes.getValue("id")));
			user.setMail(attributes.getValue("email"));
			user.setCredit(Double.parseDouble(attributes.getValue("credit")));
			user.setCountryVatId(Integer.parseInt(attributes.getValue("country_id")));
			nameIn = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if(localName.equals("user")){
			nameIn = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if(nameIn){
			// Each text chunk replaces the stored name, including whitespace inside the element.
			user.setName(new String(ch, start, length));
		}
	}
	
}
