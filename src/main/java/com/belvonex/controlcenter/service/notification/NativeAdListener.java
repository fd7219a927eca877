package com.belvonex.controlcenter.service.notification;

import com.facebook.ads.N;
import com.facebook.ads.a_2;
import com.facebook.ads.i_2;

import debug.tools.tracking.AppLaunchTracker;

class NativeAdListener implements N {

    final FacebookAdCard card;
    NativeAdListener(FacebookAdCard card){

        this.card = card;

    }

    @Override
    public void a(a_2 adView, i_2 adError) {

    }

    @Override
    public void a(a_2 adView) {
        card.adapter.notifyItemChanged(1);
    }

    @Override
    public void b(a_2 adView) {
        card.adapter.host.show2();
    }

    @Override
    public void f(a_2 adView) {

    }

    @Override
    public void c(a_2 adView) {

        AppLaunchTracker.log("on Logging impression");

    }
}
