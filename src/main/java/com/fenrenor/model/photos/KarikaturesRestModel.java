package com.fenrenor.model.photos;

/**
 * One cartoon as the news server sends it. Gson fills the fields by their JSON names.
 */
public class KarikaturesRestModel {

    private String title;
    private String sourceID;
    private String snapshotLink;

    public String getTitle() {
        return title;
    }

    public String getSourceID() {
        return sourceID;
    }

    public String getSnapshotLink() {
        return snapshotLink;
    }

}
