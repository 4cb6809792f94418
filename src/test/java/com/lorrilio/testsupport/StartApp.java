/*
 * Boots the app the way a launcher would, to look at its first screen rather than to test it. It
 * starts the replacement server, resolves the launch intent that the manifest declares, builds
 * that activity through setup, and prints its visible view tree as plain text lines.
 */
package com.lorrilio.testsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (not part of the test run): starts the replacement server and the app's launcher
 * activity from the manifest under Robolectric, and prints what its screen shows.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest and its class is loaded by name, so this
        // command does not have to name the activity itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + launch.getComponent().getClassName() + " (replacement server on port 80)");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible drops its whole subtree, so only what the screen shows gets
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof EditText) {
            // EditText is itself a TextView, so it is tested first and printed by its hint instead
            // of its text.
            System.out.println("  [field: " + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getId() != View.NO_ID) {
            // A view with no text but an id, such as an image, is printed by its resource entry
            // name; a view with neither prints nothing.
            System.out.println("  <" + view.getResources().getResourceEntryName(view.getId()) + ">");
        }
    }
}
