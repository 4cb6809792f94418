package com.lorrilio.activity;

import android.os.AsyncTask;
import android.support.v4.content.Loader;

import com.google.gson.reflect.TypeToken;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.api.RadioStationInfo;
import com.lorrilio.data.RadioStationRepository;
import com.lorrilio.j.ApiClient;

import java.util.List;

/**
 * Fetches the station list from the server into the local store and reloads the radio grid. A
 * requested station is offered (confirmStationSwitch) at once, or, when it was not stored yet,
 * once the list has loaded.
 */
class RadioStationsTask extends AsyncTask<String, Void, Boolean> {
    private final RadioStationsActivity activity;
    private final boolean confirmAfterLoad;

    RadioStationsTask(RadioStationsActivity activity, boolean confirmAfterLoad) {
        this.activity = activity;
        this.confirmAfterLoad = confirmAfterLoad;
    }

    @Override
    protected void onPreExecute() {
        if (!confirmAfterLoad) {
            activity.confirmStationSwitch();
        }
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        ApiResponse<List<RadioStationInfo>> response = ApiClient.get(paths[0],
                new TypeToken<List<RadioStationInfo>>() { }.getType());
        if (response.getStatusCode() != 200 || response.getData() == null) {
            return false;
        }
        for (RadioStationInfo station : response.getData()) {
            RadioStationRepository.INSTANCE.addStation(station);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        if (!loaded || activity.isFinishing()) {
            return;
        }
        Loader<Object> loader = activity.getSupportLoaderManager().getLoader(0);
        if (loader != null) {
            loader.onContentChanged();
        }
        if (confirmAfterLoad) {
            activity.confirmStationSwitch();
        }
    }
}
