package com.lorrilio.testsupport;

import android.os.Handler;
import android.os.Looper;

import com.lorrilio.AuthManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Logs the catalogue's test user in through the replacement server. Tests that extend it have the
 * server started and end logged out.
 */
public abstract class AccountTestSupport {

    @Before
    public void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    @After
    public void logOut() {
        AuthManager.instance.logout(RuntimeEnvironment.getApplication());
    }

    public static void logIn() {
        AuthManager.instance.login("testuser@example.com", "secret1", new Handler(Looper.getMainLooper()));
        if (!UiWait.until(() -> AuthManager.instance.isLoggedIn())) {
            throw new IllegalStateException("the test user could not log in");
        }
    }
}
