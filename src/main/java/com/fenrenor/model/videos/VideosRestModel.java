package com.fenrenor.model.videos;

/**
 * Plain holder whose fields are all strings. Nothing is parsed, trimmed or checked, so dates,
 * links and ids keep exactly the text that was set, including null.
 */
public class VideosRestModel {

    /**
     * The field name is all capitals, and its accessors follow it as getYTID and setYTID.
     */
    private String YTID;
    /**
     * Kept as text. No date format is enforced or converted here.
     */
    private String publishedDate;
    /**
     * May be null or empty. No link validation is done here.
     */
    private String snapshotLink;
    private String sourceID;
    private String title;
    private String videosID;
    private String webAddress;

    /**
     * @return The YTID
     */
    public String getYTID() {
        return YTID;
    }

    /**
     * @param YTID The YTID
     */
    public void setYTID(String YTID) {
        this.YTID = YTID;
    }

    /**
     * @return The publishedDate
     */
    public String getPublishedDate() {
        return publishedDate;
    }

    /**
     * @param publishedDate The publishedDate
     */
    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    /**
     * @return The snapshotLink
     */
    public String getSnapshotLink() {
        return snapshotLink;
    }

    /**
     * @param snapshotLink The snapshotLink
     */
    public void setSnapshotLink(String snapshotLink) {
        this.snapshotLink = snapshotLink;
    }

    /**
     * @return The sourceID
     */
    public String getSourceID() {
        return sourceID;
    }

    /**
     * @param sourceID The sourceID
     */
    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The videosID
     */
    public String getVideosID() {
        return videosID;
    }

    /**
     * @param videosID The videosID
     */
    public void setVideosID(String videosID) {
        this.videosID = videosID;
    }

    /**
     * @return The webAddress
     */
    public String getWebAddress() {
        return webAddress;
    }

    /**
     * @param webAddress The webAddress
     */
    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

}
