/*
 * Bean holding one list of KarikaturesRestModel entries behind a plain getter and setter. The
 * setter stores the list it is given and the getter returns it, and the field stays null until
 * set.
 */
package com.fenrenor.model.photos;

import java.util.List;

public class Response {

    private List<KarikaturesRestModel> karikaturesRestModel;

    /**
     * @return The karikaturesRestModel
     */
    public List<KarikaturesRestModel> getKarikaturesRestModel() {
        return karikaturesRestModel;
    }

    /**
     * @param karikaturesRestModel The karikaturesRestModel
     */
    public void setKarikaturesRestModel(List<KarikaturesRestModel> karikaturesRestModel) {
        this.karikaturesRestModel = karikaturesRestModel;
    }

}
