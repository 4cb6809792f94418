package com.lorrilio.model;

import com.lorrilio.api.RadioStationInfo;

/**
 * A radio station as the player and the radioStream table keep it: its page link (for sharing),
 * id and name.
 */
public class RadioStation {

    public String pageUrl;
    public String stationId;
    public String stationName;

    public RadioStation() {
    }

    public RadioStation(RadioStationInfo info) {
        pageUrl = info.getPageUrl();
        stationId = String.valueOf(info.getId());
        stationName = info.getName();
    }
}
