/*
 * Starts a service intent even when background start limits apply. enqueueWork starts it directly
 * on older platforms and otherwise queues it as a job whose worker calls startService. If that
 * call throws IllegalStateException, a retry count stored in the intent goes up, and a
 * RestartRunnable repeats the attempt on the main looper one second later, up to three times.
 */
package com.belvonex.controlcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class BootCompletedJobIntentService extends JobIntentService {

    static void enqueueWork(Context context, Intent startUpService) {
        // Below API level O the service is started at once. From O on the intent goes through the
        // JobIntentService queue, under the fixed job id 100.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
           context.startService(startUpService);
        } else {
            JobIntentService.enqueueWork(context, BootCompletedJobIntentService.class, 100, startUpService);
        }
    }

    /**
     * The count lives in the intent's extras, so it travels with the same intent object into each
     * later attempt. For example, a first failure stores and returns 1.
     */
    private int incrementRetryCount(Intent intent){
        int retryCount = intent.getIntExtra("EXTRA_RETRY_COUNT", 0);
        intent.putExtra("EXTRA_RETRY_COUNT", retryCount + 1);
        return retryCount + 1;
    }
    private final class RestartRunnable implements Runnable {
        private final Intent intent;
        private RestartRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                // This runs onHandleWork on the main thread, not on the job's worker thread.
                onHandleWork(intent);
            } catch (RuntimeException e){
                // A RuntimeException here is logged rather than rethrown, so a failed retry does
                // not crash the main thread.
                Crashlytics.logException(e);
            }
        }
    }
    @Override
    protected void onHandleWork(Intent intent) {
        try {
            startService(intent);
            Log.d("BootJobIntentService", "onHandleWork: service succesfully started.");
        } catch (IllegalStateException e) {
            int retryCount = incrementRetryCount(intent);
            // Counts 1, 2 and 3 schedule a retry, and the fourth failure gives up. That means at
            // most four start attempts in all.
            if (retryCount < 4) {
                Log.e("BootJobIntentService", "onHandleWork: " + retryCount + " retry, restarting...");
                RestartRunnable restartRunnable = new RestartRunnable(intent);
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(restartRunnable, 1000);
                } catch (RuntimeException exception) {
                    Crashlytics.logException(exception);
                }
            } else {
                Log.e("BootJobIntentService", "onHandleWork: " + retryCount + " retries exceeded, restart failed.");
                e.printStackTrace();
            }
        }
    }

}
