package com.belvonex.controlcenter.mediaController;

import android.content.Context;
import android.content.Intent;

public final class ServiceUtils {

    /**
     * True when the service is declared in the app and can be bound
     */
    public static boolean isServiceAvailable(Class<?> serviceClass, Context context) {
        Intent intent = new Intent(context, serviceClass);
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }
}
