// Stand-in for the old Facebook Android SDK (not served): a dialog's network or display error.
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
