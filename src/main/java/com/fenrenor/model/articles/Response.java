/*
 * Holds one list of article models under the articlesRestModel field. Detail parses the
 * saved-articles JSON into it with Gson, edits the list and serializes it back.
 */
package com.fenrenor.model.articles;

import java.util.List;

public class Response {

    private List<ArticlesRestModel> articlesRestModel;

    /**
     * @return The articlesRestModel
     */
    public List<ArticlesRestModel> getArticlesRestModel() {
        return articlesRestModel;
    }

    /**
     * @param articlesRestModel The articlesRestModel
     */
    public void setArticlesRestModel(List<ArticlesRestModel> articlesRestModel) {
        this.articlesRestModel = articlesRestModel;
    }

}
