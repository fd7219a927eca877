/*
 * Handles completion of a remote config fetch. On success it activates the fetched values first
 * and then reloads the other-apps list from the activity's title and package fields. On failure it
 * only logs the exception message.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

class RemoteConfigListener implements com.google.android.gms.tasks.OnCompleteListener<Void> {

    final SettingsActivity activity;

    RemoteConfigListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
        dev.tools.log.Logger.log();
        if (task.isSuccessful()) {
            activity.remoteConfig.activateFetched();
            activity.loadOtherApps(activity.otherAppTitles,
                    activity.otherAppPackages);
        } else {
            dev.tools.log.Logger.log("remote config error " + task.getException().getMessage());
        }
    }
}
