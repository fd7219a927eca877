package com.belvonex.controlcenter.service.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.I;
import com.facebook.ads.MediaView;
import com.belvonex.controlcenter.ViewIds;

import analytics.tracking.events.AppLaunchTracker;

import java.util.ArrayList;
import java.util.List;

public class NativeAdViewHolder extends BaseViewHolder<FacebookAdCard> {

    private LinearLayout adChoicesContainer;
    private MediaView mediaView;
    private ImageView iconView;
    private TextView titleView;
    private TextView bodyView;
    private TextView socialContextView;
    private Button callToActionButton;
    private final View rootView;

    NativeAdViewHolder(NotificationsAdapter adapter, View itemView) {
        super(adapter, itemView);

        rootView = itemView.findViewById(ViewIds.native_ad_root);
        rootView.setVisibility(View.GONE);

        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        adChoicesContainer = itemView.findViewById(ViewIds.ad_choices_container);

        iconView = itemView.findViewById(ViewIds.native_ad_icon);
        titleView = itemView.findViewById(ViewIds.native_ad_title);
        mediaView = itemView.findViewById(ViewIds.native_ad_media);

        socialContextView = itemView.findViewById(ViewIds.native_ad_social_context);
        bodyView = itemView.findViewById(ViewIds.native_ad_body);
        callToActionButton = itemView.findViewById(ViewIds.native_ad_call_to_action);
    }

    @Override
    void bind(FacebookAdCard content) {
        I nativeAd = content.getNativeAd();
        if (nativeAd.k()) {
            showAd(nativeAd);
        }
    }

    @Override
    void bindWithPayload(FacebookAdCard content, Bundle bundle) {

    }

    @Override
    void onViewRecycled() {

    }

    public void showAd(I nativeAd) {

        if (nativeAd != null) {
            nativeAd.n();
        }

        AppLaunchTracker.log("load ad content");

        titleView.setText(nativeAd.h());

        socialContextView.setText(nativeAd.g());

        callToActionButton.setText(nativeAd.c());


        nativeAd.f();

        com.facebook.ads.h_2 adChoicesView =
                new com.facebook.ads.h_2(getContext(), nativeAd, true);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(titleView);
        clickableViews.add(callToActionButton);
        clickableViews.add(mediaView);
        nativeAd.a(rootView, mediaView, iconView, clickableViews);
        rootView.setVisibility(View.VISIBLE);
    }
}
