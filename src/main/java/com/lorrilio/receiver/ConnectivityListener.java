package com.lorrilio.receiver;

/**
 * Told when the device's connectivity changed.
 */
public interface ConnectivityListener {

    void onConnectivityChanged();
}
