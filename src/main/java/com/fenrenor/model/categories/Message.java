package com.fenrenor.model.categories;

/**
 * A message the server sends with the categories. Its type is "simple_message" or "play_store".
 */
public class Message {

    private String id;
    private String type;
    private String title;
    private String body;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

}
