package com.lorrilio.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

/***
 * Service that hands each start request to a handler running on its own
 * background thread.
 */
public abstract class BackgroundThreadIntentService extends Service {
    /**
     * Assigned in onCreate on this thread and read in onDestroy; volatile makes the handler-thread
     * looper visible wherever it is read.
     */
    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;
    private String name;
    private boolean redelivery;

    public BackgroundThreadIntentService(String name) {
        super();
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Background priority keeps the worker from competing with the UI thread; the name only
        // labels the thread.
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // getLooper blocks until the new thread has prepared its looper, so the handler below
        // always gets a live one.
        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(this, looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // startId travels in arg1 and the intent in obj, so requests are handled one at a time in
        // arrival order on the worker thread.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    /**
     * You should not override this method for your IntentService. Instead,
     * override {@link #onHandleIntent}, which the system calls when the
     * IntentService receives a start request.
     * @see android.app.Service#onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Without an assignment to redelivery this is always START_NOT_STICKY, so a killed process
        // does not bring the pending intent back.
        return redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting drops any messages still queued, so requests not yet handled are lost when the
        // service is destroyed.
        looper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /***
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, on a worker thread that runs
     * independently from other application logic.
     * 
     * @param intent The value passed to onStartCommand. This may be null if
     *               the service is being restarted after its process has
     *               gone away.
     * 
     * @see android.app.Service#onStartCommand
     */
    protected abstract void onHandleIntent(Intent intent);
}
