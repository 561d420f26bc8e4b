/*
 * SAX handler that turns the registered attribute of a register element into a result code, for
 * callers to compare with the code constants.
 */
package sk.quanenia.data.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegisterXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	public static final int USER_EXIST = 12;
	/**
	 * Codes the server sends back: 11 success, 12 user exists, 13 failure.
	 */
	public static int REGISTRATION_SUCCEED = 11;
	public static int REGISTRATION_FAILED = 13;

	/**
	 * Stays -1 when no register element appears.
	 */
	private int result = -1;

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		if(localName.equals("register")){
			// A missing or non-numeric attribute throws NumberFormatException out of the parse.
			setResult(Integer.parseInt(attributes.getValue("registered")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length) {

	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
	
}
