// Part of the Facebook Audience Network stand-in: tells a listener "no fill" later, on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill implements Runnable {

    private final Ad ad;
    private final AdListener listener;

    private NoFill(Ad ad, AdListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    static void post(Ad ad, AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new NoFill(ad, listener));
        }
    }

    @Override
    public void run() {
        listener.onError(ad, AdError.NO_FILL);
    }
}
