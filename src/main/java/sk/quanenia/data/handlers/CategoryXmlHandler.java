package sk.quanenia.data.handlers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.quanenia.data.dao.CategoryDao;

public class CategoryXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	public static List<CategoryDao> categoryList = new ArrayList<CategoryDao>();

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		if(localName.equals("categories")){
			categoryList.clear();
		}else if(localName.equals("category")){
			CategoryDao category = new CategoryDao();
			category.setId(Integer.parseInt(attributes.getValue("id")));
			category.setCatName(attributes.getValue("name"));
			categoryList.add(category);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length) {

	}

}
