package com.lorrilio.facebook;

import android.os.Bundle;

/**
 * Outcome of a FacebookClient authorization or dialog.
 */
public interface FacebookCallback {

    void onPublishResult(Bundle response);

    void onFacebookError(FacebookError error);

    void onFacebookCancel(FacebookCancel cancel);

    void onFacebookDone();
}
