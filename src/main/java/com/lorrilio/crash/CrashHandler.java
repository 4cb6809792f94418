package com.lorrilio.crash;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorrilio.util.PreferenceStore;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The uncaught-exception handler of release builds: it records the crash (its stack trace, kept as
 * "lastCrash" in the settings), brings up the error screen and hands the exception on to the
 * platform's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler platformHandler;

    public CrashHandler(Context context) {
        this.context = context;
        this.platformHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        Log.e("CrashHandler", trace.toString());
        PreferenceStore.getEditor(context).putString("lastCrash", trace.toString()).commit();
        Intent intent = new Intent().setClassName(context, "com.lorrilio.activity.ErrorActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (platformHandler != null) {
            platformHandler.uncaughtException(thread, throwable);
        }
    }
}
