package sk.quanenia.data.handlers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.quanenia.data.dao.CountryDao;

public class CountryXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	public static List<CountryDao> countryList = new ArrayList<CountryDao>();

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		if(localName.equals("countries")){
			countryList.clear();
		}else if(localName.equals("country")){
			CountryDao country = new CountryDao();
			country.setId(Integer.parseInt(attributes.getValue("id")));
			country.setName(attributes.getValue("name"));
			countryList.add(country);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length) {

	}

}
