package com.fenrenor.model.categories;

import java.util.List;

/**
 * The answer to main/init and main/filters: the categories and one message.
 */
public class Response {

    private List<Categories> categories;
    private Message message;

    public List<Categories> getCategories() {
        return categories;
    }

    public Message getMessage() {
        return message;
    }

}
