package com.lorrilio.api;

/**
 * A radio station as the /v2/ API sends it (featured/radiostations, radiostation/{id}).
 */
public class RadioStationInfo {
    private long id;
    private String name;
    private String imageUrl;
    private String pageUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }
}
