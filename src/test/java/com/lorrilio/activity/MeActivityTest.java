/*
 * Checks the user's own screen in both login states. A logged-out user is sent to login with an
 * action that returns them to this screen afterwards. After login a new instance titles itself
 * with the user's handle and shows the user's data on each of four tabs, polled per tab because
 * the content loads asynchronously.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import com.lorrilio.testsupport.AccountTestSupport;
import com.lorrilio.testsupport.UiWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest extends AccountTestSupport {

    @Test
    public void loggedOutAsksToLogInLoggedInShowsTheUsersLists() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeActivity.class);
        MeActivity guest = Robolectric.buildActivity(MeActivity.class, intent).setup().get();
        // With no account, setup alone already starts the login screen.
        Intent login = Shadows.shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("startAtMeActivity", login.getStringExtra("lorrilioAction"));

        AccountTestSupport.logIn();
        // A fresh instance is needed because the first was created while logged out.
        final MeActivity me = Robolectric.buildActivity(MeActivity.class, intent).setup().get();
        assertEquals("@testuser", me.getTitle().toString());
        TabHost tabs = (TabHost) me.findViewById(android.R.id.tabhost);
        // Index i holds a title expected on tab i, so the order must match the tab order.
        String[] shown = {"Rainy Day Mix", "City Lights", "Rain Song", "My Favourites"};
        for (int tab = 0; tab < shown.length; tab++) {
            tabs.setCurrentTab(tab);
            final String title = shown[tab];
            // The title is passed as the assertion message so a failure names the tab.
            assertTrue(title, UiWait.until(() -> UiWait.shows(me.getWindow().getDecorView(), title)));
        }
    }
}
