/*
 * Serializable, so a category can be written into an Intent or Bundle as a Serializable extra;
 * Gson fills it from the server's JSON, while the setters let code build one by hand. There is no
 * setter for url, so a hand-built category keeps url null.
 */
package com.fenrenor.model.categories;

import java.io.Serializable;

/**
 * One home grid category. Gson fills the fields by their JSON names; the setters build the
 * "Saved" category.
 */
public class Categories implements Serializable {

    private String name;
    /**
     * The underscore matches the JSON key, since Gson maps field names as they are unless told
     * otherwise.
     */
    private String complete_name;
    private String type;
    private String topics;
    private String url;
    private String thumbnail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComplete_name() {
        return complete_name;
    }

    public void setComplete_name(String complete_name) {
        this.complete_name = complete_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopics() {
        return topics;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
