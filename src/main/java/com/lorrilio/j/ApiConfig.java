package com.lorrilio.j;

/**
 * Base addresses of the /v2/ API: the normal one and the zero-rated one. The debug screen
 * overrides them (and stores them in the PrefLorrilio preferences, which the application reads
 * back at start).
 */
public final class ApiConfig {

    private static String apiBase = "http://api.musicstream.example/v2/";
    private static String zeroApiBase = "http://0.api.example/v2/";

    private ApiConfig() {
    }

    public static String getApiBase() {
        return apiBase;
    }

    public static void setApiBase(String base) {
        apiBase = base;
    }

    public static String getZeroApiBase() {
        return zeroApiBase;
    }

    public static void setZeroApiBase(String base) {
        zeroApiBase = base;
    }
}
