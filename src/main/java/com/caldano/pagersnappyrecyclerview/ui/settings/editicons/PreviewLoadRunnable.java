/*
 * Does the deferred work for IconPreviewFragment on the main thread. loadDrawables must run first
 * because it fills drawableNames, which the new RemoteIconAdapter then shows with the fragment's
 * listener and package.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.view.View;

class PreviewLoadRunnable implements Runnable {

    final IconPreviewFragment fragment;

    PreviewLoadRunnable(IconPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadDrawables();
        fragment.loadingGroup.setVisibility(View.GONE);
        fragment.recyclerView.setAdapter(new RemoteIconAdapter(
                fragment.getContext(), fragment.drawableNames,
                fragment.listener, fragment.packageName));
    }
}
