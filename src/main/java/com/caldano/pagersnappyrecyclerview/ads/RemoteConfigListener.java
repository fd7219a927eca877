package com.caldano.pagersnappyrecyclerview.ads;

import d.d.b.b.e.c_2;
import d.d.b.b.e.g_2;

class RemoteConfigListener implements c_2<Void> {

  final DialerAdActivity activity;

  RemoteConfigListener(DialerAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a(g_2<Void> task) {
    if (task.e()) {
      activity.remoteConfig.a();
      activity.dialerUrl = activity.remoteConfig.a("dialer_url");
    }
  }
}
