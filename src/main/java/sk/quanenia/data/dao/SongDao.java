/*
 * Holds one sheet-music entry filled from parsed XML, with a local database id kept apart from the
 * server id. Setters for name and performer, and the link getter, turn text tokens back into
 * characters through repl. setRating splits a decimal rating into a whole star count and a
 * half-star flag.
 */
package sk.quanenia.data.dao;

public class SongDao {
    /**
     * -1 means the entry has no local database row yet.
     */
    private long sqLiteId = -1;
    private int id = -1;
    private String songName = "";
    private String performer = "";
    private float price = 0f;
    private int rating = 0;
    private int rating2 = 0;
    private int pages = 0;
    private String promoThumb = "";
    private String pdfFile = "";
    private String link = "";
    private String category = "";
    private String scoredFor = "";
    private String languages = "";
    
    public SongDao(){
    	
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getScoredFor() {
        return scoredFor;
    }

    public void setScoredFor(String scoredFor) {
        this.scoredFor = scoredFor;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public long getSqLiteId() {
        return sqLiteId;
    }

    public void setSqLiteId(long sqLiteId) {
        this.sqLiteId = sqLiteId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = repl(songName);
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = repl(performer);
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(double rating) {
        // Flags a fraction and rounds up: 3.5 gives rating 4 and rating2 1, while 4.0 gives 4 and
        // 0; -0.5 gives a remainder of -0.5, so the flag stays 0.
        if(rating % 1 > 0){
            this.rating2 = 1;
        }else{
            this.rating2 = 0;
        }

        this.rating = (int) Math.ceil(rating);
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getPromoThumb() {
        return promoThumb;
    }

    public void setPromoThumb(String promoThumb) {
        this.promoThumb = promoThumb;
    }

    public int getRating2() {
        return rating2;
    }

    public void setRating2(double rating2) {
        // Rounds up, so 0.3 becomes 1.
        this.rating2 = (int) Math.ceil(rating2);
    }

    /**
     * Turns the "|amp|" and "|apstr|" tokens and backticks into & and '; the input must not be
     * null.
     */
    public String repl(String s){
        String out = s;

        out = out.replace("|amp|", "&");
        out = out.replace("|apstr|", "'");
        out = out.replace("`", "'");

        return out;
    }

    public String getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    public String getLink(){
        // The link is stored raw and decoded on each read.
        return repl(link);
    }
    public void setLink(String link){
        this.link = link;
    }

    public String getNameWithPerformer() {
        // A performer of one character or none is left out, e.g. "" and "Tea" gives "Tea".
        return performer.length() > 1 ? performer + " - " + songName : songName;
    }
}
