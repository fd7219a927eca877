/*
 * On any received broadcast, stops the owning RecordingTile's recorder if one exists and is
 * recording; otherwise does nothing.
 */
package com.belvonex.controlcenter.service.tiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopRecordingReceiver extends BroadcastReceiver {
    final RecordingTile owner;

    StopRecordingReceiver(RecordingTile owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner.recorder != null) {
            if (owner.recorder.isRecording())
                owner.recorder.stopRecording();
        }
    }
}
