/*
 * Gson target for the topics answer; topics stays null when the JSON lacks it.
 */
package com.fenrenor.model.topics;

import java.util.List;

/**
 * The answer to main/topics.
 */
public class Response {

    private List<Topics> topics;

    public List<Topics> getTopics() {
        return topics;
    }

}
