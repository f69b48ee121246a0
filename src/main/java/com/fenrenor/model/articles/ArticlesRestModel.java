/*
 * Plain data holder: Gson sets the private fields straight from the JSON and the getters only read
 * them back, so nothing here checks or defaults a value, and any field the JSON lacks stays null.
 */
package com.fenrenor.model.articles;

import java.util.List;

/**
 * One article as the news server sends it. Gson fills the fields by their JSON names.
 */
public class ArticlesRestModel {

    private String articlesID;
    private String title;
    private String article;
    private String author;
    private String sourceID;
    private String publishedDate;
    private String snapshotLink;
    private String webAddress;
    private String ytid;
    /**
     * The image links that ScreenMainPhoto2 pages through for the article picked by extra "pos";
     * null when the JSON carries no such array.
     */
    private List<String> imgsLinks;

    public String getArticlesID() {
        return articlesID;
    }

    public String getTitle() {
        return title;
    }

    public String getArticle() {
        return article;
    }

    public String getAuthor() {
        return author;
    }

    public String getSourceID() {
        return sourceID;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getSnapshotLink() {
        return snapshotLink;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public String getYtid() {
        return ytid;
    }

    public List<String> getImgsLinks() {
        return imgsLinks;
    }

}
