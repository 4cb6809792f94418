package com.lorrilio.testsupport;

import android.os.Handler;
import android.os.Looper;

import com.lorrilio.AuthManager;

/** Logs the catalogue's test user in through the replacement server. */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    public static void logIn() {
        AuthManager.instance.login("testuser@example.com", "secret1", new Handler(Looper.getMainLooper()));
        if (!UiWait.until(() -> AuthManager.instance.isLoggedIn())) {
            throw new IllegalStateException("the test user could not log in");
        }
    }
}
