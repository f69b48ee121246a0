/*
 * Serializable like the Categories it holds, so a topic and all its categories can go out as one
 * Serializable extra; Gson fills the fields by name.
 */
package com.fenrenor.model.topics;

import com.fenrenor.model.categories.Categories;

import java.io.Serializable;
import java.util.List;

/**
 * One topic and the categories under it.
 */
public class Topics implements Serializable {

    private String name;
    private String completeName;
    private List<Categories> categories;

    public String getName() {
        return name;
    }

    public String getCompleteName() {
        return completeName;
    }

    public List<Categories> getCategories() {
        return categories;
    }

}
