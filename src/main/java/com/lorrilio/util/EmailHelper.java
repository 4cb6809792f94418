/*
 * Hands one message to a mail app: the recipient goes into a mailto address and EXTRA_EMAIL,
 * subject and body into extras, and the system chooser, titled with the subject, lets the user
 * pick the app.
 */
package com.lorrilio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an e-mail to the user's mail app.
 */
public final class EmailHelper {

    private EmailHelper() {
    }

    public static void sendEmail(Activity activity, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        // The address goes into both the mailto URI and EXTRA_EMAIL, so apps reading either one
        // see it.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
