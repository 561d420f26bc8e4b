/*
 * SAX handler that fills a single SongDao from a sheet element's attributes. Unlike
 * SongsXmlHandler, it takes the category from the element itself. A missing scored_for attribute
 * falls back to the default given to the constructor.
 */
package sk.quanenia.data.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.quanenia.data.dao.SongDao;

public class SingleSongXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	
	private SongDao song = new SongDao();
	/**
	 * Used when a sheet has no scored_for attribute.
	 */
	private String defaultScoredFor = "";

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		if(localName.equals("sheet")){
			// Further sheet elements overwrite this same song, so the last one wins; missing id,
			// price or pages attributes make the parse throw.
			song.setId(Integer.parseInt(attributes.getValue("id")));
			song.setSongName(attributes.getValue("song_name"));
			// A missing performer becomes "", because setPerformer passes the value to repl, which
			// cannot take null.
			song.setPerformer(attributes.getValue("performer") == null ? "" :
                            attributes.getValue("performer"));
			song.setPrice(Float.parseFloat(attributes.getValue("price")));
			song.setPages(Integer.parseInt(attributes.getValue("pages")));
			song.setPromoThumb(attributes.getValue("promo_thumb"));
			song.setLink(attributes.getValue("link"));
            song.setLanguages(attributes.getValue("language"));
            song.setCategory(attributes.getValue("category_name"));
            if (attributes.getValue("scored_for") != null) {
                song.setScoredFor(attributes.getValue("scored_for"));
            } else {
                song.setScoredFor(defaultScoredFor);
            }
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {

	}

	public SingleSongXmlHandler(String defaultScoredFor) {
		this.defaultScoredFor = defaultScoredFor;
	}

	public SongDao getSong() {
		return song;
	}

	public void setSong(SongDao song) {
		this.song = song;
	}
}
