/*
 * SAX handler that fills a static server list shared across the app. A servers element empties the
 * list, each server element adds an entry with its id, and the text inside that element becomes
 * the name of the last entry added.
 */
package sk.quanenia.data.handlers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.quanenia.data.dao.ServerDao;

public class ServerXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	public static List<ServerDao> serverList = new ArrayList<ServerDao>();
	/**
	 * True between a server's start and end tags, so only text inside a server is taken as its
	 * name.
	 */
	private boolean nameIn = false;

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		if(localName.equals("servers")){
			serverList.clear();
		}else if(localName.equals("server")){
			ServerDao server = new ServerDao();
			server.setId(Integer.parseInt(attributes.getValue("id")));
			serverList.add(server);
			
			nameIn = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if(localName.equals("server")){
			nameIn = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if(nameIn){
			// Each text chunk replaces the name of the most recently added server.
			serverList.get(serverList.size()-1).setServerName(new String(ch, start, length));
		}
	}

}
