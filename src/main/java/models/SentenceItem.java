package models;

/**
 * One suggestion of the text service shown beside a category's videos.
 */
public class SentenceItem {

    public final String heading;
    public final String url;
    public final String img;
    public final String sentences;

    /**
     * Nothing is checked; any field may be null.
     */
    public SentenceItem(String heading, String url, String img, String sentences) {
        this.heading = heading;
        this.url = url;
        this.img = img;
        this.sentences = sentences;
    }
}
