/*
 * SAX handler that builds the static song list from sheet elements. A sheets element empties the
 * list, and each sheet adds a new SongDao. Every song gets the static categoryName, so a caller
 * sets that before parsing.
 */
package sk.quanenia.data.handlers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.quanenia.data.dao.SongDao;

public class SongsXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	public static List<SongDao> songList = new ArrayList<SongDao>();
	/**
	 * Not set here; a caller must set it before the parse so each song gets the right category.
	 */
	public static String categoryName = "";
    private String defaultScoredFor = "";

    public SongsXmlHandler(String defaultScoredFor) {
        this.defaultScoredFor = defaultScoredFor;
    }

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		if(localName.equals("sheets")){
			songList.clear();
		}else if(localName.equals("sheet")){
			SongDao song = new SongDao();
			song.setId(Integer.parseInt(attributes.getValue("id")));
			song.setSongName(attributes.getValue("song_name"));
			// Null performer is turned into "" because repl in setPerformer cannot take null.
			song.setPerformer(attributes.getValue("performer") == null ? "" : attributes.getValue("performer"));
			song.setPrice(Float.parseFloat(attributes.getValue("price")));
			song.setPages(Integer.parseInt(attributes.getValue("pages")));
			song.setPromoThumb(attributes.getValue("promo_thumb"));
			song.setLink(attributes.getValue("link"));
            song.setLanguages(attributes.getValue("language"));
            song.setCategory(categoryName);
            // Falls back to the constructor's default when the sheet has no scored_for attribute.
            if (attributes.getValue("scored_for") != null) {
                song.setScoredFor(attributes.getValue("scored_for"));
            } else {
                song.setScoredFor(defaultScoredFor);
            }
            songList.add(song);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {

	}

}
