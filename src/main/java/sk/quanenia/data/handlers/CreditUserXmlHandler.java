/*
 * SAX handler that reads the cred attribute of a user element as the account credit;
 * getActualCredit returns -1 when no user element was found.
 */
package sk.quanenia.data.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CreditUserXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	private double actualCredit = -1;

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		if(localName.equals("users")){
			
		}else if(localName.equals("user")){
			// A missing or bad cred attribute throws out of the parse, because this is not caught;
			// with several user elements the last one wins.
			actualCredit = Double.parseDouble(attributes.getValue("cred"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {

	}

	public double getActualCredit() {
		return actualCredit;
	}

	public void setActualCredit(double actualCredit) {
		this.actualCredit = actualCredit;
	}
	
}
