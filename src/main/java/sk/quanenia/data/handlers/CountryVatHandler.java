/*
 * SAX handler that stores the vat attribute of each country element in a static field for the
 * whole app. The last country element parsed wins. A missing or bad value falls back to
 * DEFAULT_VAT.
 */
package sk.quanenia.data.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CountryVatHandler extends DefaultHandler {

    /**
     * -1 until a country element has been parsed.
     */
    public static float actualCountryVat = -1f;
    public static float DEFAULT_VAT = 0.2f;

    // Event Handlers
    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        if(localName.equals("country")){
            try{
                actualCountryVat = Float.parseFloat(attributes.getValue("vat"));
            }catch (Throwable e){
                actualCountryVat = DEFAULT_VAT;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {

    }

    @Override
    public void characters(char[] ch, int start, int length) {

    }

}
