package com.lorrilio.login;

import android.os.Bundle;

/**
 * Receives the Facebook session data when the login flow signs the user in.
 */
public interface LoginCallback {

    void storeFacebookSessionExpiry(Bundle bundle);
}
