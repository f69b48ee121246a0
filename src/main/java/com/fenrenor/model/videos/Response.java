/*
 * Holds a list of VideosRestModel entries in one field with a plain getter and setter. The field
 * stays null until the setter is called.
 */
package com.fenrenor.model.videos;

import java.util.List;

public class Response {

    private List<VideosRestModel> videosRestModel;

    /**
     * @return The videosRestModel
     */
    public List<VideosRestModel> getVideosRestModel() {
        return videosRestModel;
    }

    /**
     * @param videosRestModel The videosRestModel
     */
    public void setVideosRestModel(List<VideosRestModel> videosRestModel) {
        this.videosRestModel = videosRestModel;
    }

}
