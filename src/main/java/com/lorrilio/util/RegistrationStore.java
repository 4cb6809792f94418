/*
 * Saves or removes the push registration id under a key prefix set by select. All three methods
 * synchronize on the singleton, so a select never interleaves with a save or clear.
 */
package com.lorrilio.util;

import com.lorrilio.BaseLorrilioApplication;

/**
 * Keeps the push registration id in PreferenceStore under the selected key + "RegistrationId" (gcmRegistrationId).
 */
public final class RegistrationStore {

    public static final RegistrationStore instance = new RegistrationStore();

    private String key;

    private RegistrationStore() {
    }

    /**
     * Call before saving or clearing: a null key concatenates to "nullRegistrationId".
     */
    public synchronized void select(String key) {
        this.key = key;
    }

    public synchronized void saveRegistrationId(String registrationId) {
        PreferenceStore.putString(BaseLorrilioApplication.getInstance(), key + "RegistrationId", registrationId);
    }

    public synchronized void clearRegistrationId() {
        PreferenceStore.getEditor(BaseLorrilioApplication.getInstance()).remove(key + "RegistrationId").commit();
    }
}
