package com.lorrilio.util;

import android.content.Context;

import com.lorrilio.BaseLorrilioApplication;

import java.util.Locale;

/**
 * The keywords an ad request is targeted with: the user's country and language.
 */
public final class AdTargeting {
    private AdTargeting() {
    }

    public static String getTargeting(Context context) {
        return "m_country:" + BaseLorrilioApplication.getCountryCode()
                + ",m_lang:" + Locale.getDefault().getLanguage();
    }
}
