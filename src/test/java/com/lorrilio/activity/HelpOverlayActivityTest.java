/*
 * Opens the radio help overlay the way the player screen does and checks three effects: creating
 * it stores a preference so the help is remembered as shown, its first message holds exactly one
 * inline image span after the string resource text, and a tap on the overlay finishes it.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lorrilio.free.app.R;
import com.lorrilio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpOverlayActivityTest {

    @Test
    public void radioOverlayShowsIconsRemembersItAndClosesOnTap() {
        // as PlayerActivity starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpOverlayActivity.class);
        // The layout id in the extra selects which overlay content is inflated.
        intent.putExtra("helpOverlayLayoutId", R.layout.activity_help_overlay_radio);
        HelpOverlayActivity activity = Robolectric.buildActivity(HelpOverlayActivity.class, intent).setup().get();

        // The flag is already set right after setup, so showing the overlay records it.
        assertTrue(PreferenceStore.getBoolean(activity, "isRadioHelpShown"));
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.radioMessageWithImages1)).getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertTrue(text.toString().startsWith(activity.getString(R.string.help_overlay_radio_text1)));

        // The overlay's root view handles the tap that closes it.
        activity.findViewById(R.id.helpOverlay).performClick();
        assertTrue(activity.isFinishing());
    }
}
