package sk.quanenia.data.handlers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

public class XmlHandlersTest {

	private static void parse(DefaultHandler handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void categoryListIsReplacedByEachAnswer() throws Exception {
		parse(new CategoryXmlHandler(), "<categories><category id=\"1\" name=\"Old\"/></categories>");
		parse(new CategoryXmlHandler(), "<categories><category id=\"3\" name=\"Free sheet music\"/>"
				+ "<category id=\"5\" name=\"Rock &amp; pop\"/></categories>");
		assertEquals(2, CategoryXmlHandler.categoryList.size());
		assertEquals(3, CategoryXmlHandler.categoryList.get(0).getId());
		assertEquals("Rock & pop", CategoryXmlHandler.categoryList.get(1).getCatName());
	}

	@Test
	public void countryListIsReplacedByEachAnswer() throws Exception {
		parse(new CountryXmlHandler(), "<countries><country id=\"1\" name=\"Old\"/></countries>");
		parse(new CountryXmlHandler(), "<countries><country id=\"4\" name=\"Afghanistan\"/>"
				+ "<country id=\"7\" name=\"Åland Islands\"/></countries>");
		assertEquals(2, CountryXmlHandler.countryList.size());
		assertEquals(7, CountryXmlHandler.countryList.get(1).getId());
		assertEquals("Åland Islands", CountryXmlHandler.countryList.get(1).getName());
	}

	@Test
	public void serverAndUserNamesEndWithTheirElement() throws Exception {
		parse(new ServerXmlHandler(), "<servers>\n<server id=\"1\">Music-SK.example</server>\n"
				+ "<server id=\"2\">Music-EU.example</server>\n</servers>");
		assertEquals("Music-SK.example", ServerXmlHandler.serverList.get(0).getServerName());
		assertEquals("Music-EU.example", ServerXmlHandler.serverList.get(1).getServerName());
		UserXmlHandler user = new UserXmlHandler();
		parse(user, "<users>\n<user id=\"1\" email=\"anna@music.example\" credit=\"10\" country_id=\"202\">"
				+ "Anna</user>\n</users>");
		assertEquals("Anna", user.getUser().getName());
	}
}
