/*
 * Lets tests wait for answers that other threads post to the main thread, and search a view tree
 * for a text. until idles the main looper by 25 ms, checks the condition, then sleeps 25 ms of
 * real time, at most 400 times (about 10 s of sleeping). It returns false on timeout instead of
 * throwing, so the caller chooses how to fail.
 */
package com.lorrilio.testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits for work on other threads (the replacement server's answers) to reach the main thread. */
public final class UiWait {

    private UiWait() {
    }

    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            // Idling comes before the check, so callbacks already posted from other threads run
            // first.
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupted wait counts as not done.
                return false;
            }
        }
        return false;
    }

    /** Whether a shown text view under root has this text. */
    public static boolean shows(View root, String text) {
        // contentEquals compares characters, so styled text matches the plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
