package com.lorrilio;

/**
 * Told by AuthManager when the user logs in or out.
 */
public interface EntityChangeListener {

    void onLoginStateChanged(boolean sessionExists);
}
