package com.caldano.pagersnappyrecyclerview.ui.settings;

class RemoteConfigListener implements d.d.b.b.e.c_2<Void> {

    final SettingsActivity activity;

    RemoteConfigListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d.d.b.b.e.g_2<Void> task) {
        d.h.a.a_2.a();
        if (task.e()) {
            activity.remoteConfig.a();
            activity.loadOtherApps(activity.otherAppTitles,
                    activity.otherAppPackages);
        } else {
            d.h.a.a_2.b("remote config error " + task.a().getMessage());
        }
    }
}
