/*
 * Applies a finished remote config fetch to a DialerAdActivity. On success it activates the
 * fetched values and rereads dialer_url into the activity; a failed fetch leaves the current value
 * as it is.
 */
package com.caldano.pagersnappyrecyclerview.ads;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class RemoteConfigListener implements OnCompleteListener<Void> {

  final DialerAdActivity activity;

  RemoteConfigListener(DialerAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(Task<Void> task) {
    if (task.isSuccessful()) {
      activity.remoteConfig.activateFetched();
      activity.dialerUrl = activity.remoteConfig.getString("dialer_url");
    }
  }
}
