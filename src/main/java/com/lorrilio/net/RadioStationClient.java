package com.lorrilio.net;

import com.google.gson.reflect.TypeToken;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.api.RadioStationInfo;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.Song;

import java.util.List;

/**
 * The /v2/ radio calls: one station, and the songs a station plays.
 */
public final class RadioStationClient {
    private RadioStationClient() {
    }

    public static ApiResponse<RadioStationInfo> getStation(long stationId) {
        return ApiClient.get("radiostation/" + stationId, RadioStationInfo.class);
    }

    /**
     * The station's songs with their stream URLs, or null when the server could not be asked.
     */
    public static List<Song> getSongs(long stationId) {
        ApiResponse<List<Song>> response = ApiClient.get("radiostation/" + stationId + "/songs",
                new TypeToken<List<Song>>() { }.getType());
        return response.getStatusCode() == 200 ? response.getData() : null;
    }
}
