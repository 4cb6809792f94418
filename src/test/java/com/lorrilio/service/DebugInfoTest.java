/*
 * Checks that DebugInfoActivity finishes itself until the application's private isDebuggable flag
 * is set. With the flag set through reflection and one radio station stored, it then shows the row
 * counts, and its API-base field saves a new base both to ApiConfig and to PreferenceStore. The
 * original base is read first and restored at the end.
 */
package com.lorrilio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.activity.DebugInfoActivity;
import com.lorrilio.data.RadioStationRepository;
import com.lorrilio.free.app.R;
import com.lorrilio.j.ApiConfig;
import com.lorrilio.model.RadioStation;
import com.lorrilio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The debug screen of a debuggable build. */
@RunWith(RobolectricTestRunner.class)
public class DebugInfoTest {

    @Test
    public void showsRowCountsAndStoresANewApiBase() throws Exception {
        // Saved so the end of the test can put back the base other tests rely on.
        String base = ApiConfig.getApiBase();
        // The flag is not yet set, so the screen closes at once.
        assertTrue(Robolectric.buildActivity(DebugInfoActivity.class).setup().get().isFinishing());
        Field debuggable = BaseLorrilioApplication.class.getDeclaredField("isDebuggable");
        debuggable.setAccessible(true);
        // The field is private, so reflection sets it on the running application object.
        debuggable.set(RuntimeEnvironment.getApplication(), true);
        RadioStation station = new RadioStation();
        station.stationId = "7";
        station.stationName = "Test radio";
        RadioStationRepository.INSTANCE.addStation(station);

        DebugInfoActivity debug = Robolectric.buildActivity(DebugInfoActivity.class).setup().get();
        assertFalse(debug.isFinishing());
        // One station was added above and no backup rows exist, giving counts of "1" and "0".
        assertEquals("1", ((TextView) debug.findViewById(R.id.radioStreamRowCount)).getText().toString());
        assertEquals("0", ((TextView) debug.findViewById(R.id.pqBackupRowCount)).getText().toString());

        ((EditText) debug.findViewById(R.id.api_base_text)).setText("Api.MusicStream.example");
        debug.findViewById(R.id.api_base_btn).performClick();
        assertEquals("http://api.musicstream.example/v2/", ApiConfig.getApiBase());
        assertEquals("http://api.musicstream.example/v2/", PreferenceStore.getString(debug, "A78EA165-618E_496B_97A8_3D075F48D077", null));
        ApiConfig.setApiBase(base);
    }
}
