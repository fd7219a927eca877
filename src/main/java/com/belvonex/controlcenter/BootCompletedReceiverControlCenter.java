/*
 * Boot receiver that hands a SlideOutService start intent to BootCompletedJobIntentService, which
 * picks the start path for the platform level.
 */
package com.belvonex.controlcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvonex.controlcenter.service.SlideOutService;

/**
 * starts the slideout service when device boot is complete
 */
public class BootCompletedReceiverControlCenter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        dev.tools.log.Logger.log();
        Intent startUpServiceIntent = new Intent(context, SlideOutService.class);
        // The intent is passed on unchanged, so the retry count extra starts out absent and is
        // read as 0.
        BootCompletedJobIntentService.enqueueWork(context, startUpServiceIntent);
    }
}
