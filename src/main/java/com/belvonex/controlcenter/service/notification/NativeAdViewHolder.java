/*
 * Renders a Facebook Audience Network native ad card. The ad root is hidden at construction, and
 * bind only calls showAd once the ad has loaded. showAd fills the text views and puts in a fresh
 * AdChoices view. It then registers the root for interaction, with title, call-to-action and media
 * as the clickable views, and only after that makes the root visible.
 */
package com.belvonex.controlcenter.service.notification;

import com.tenstudio.launcher.R;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.MediaView;

import dev.tools.log.Logger;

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

        rootView = itemView.findViewById(R.id.native_ad_root);
        // Kept GONE until an ad is shown, so a card whose ad has not loaded takes no space.
        rootView.setVisibility(View.GONE);

        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);

        iconView = itemView.findViewById(R.id.native_ad_icon);
        titleView = itemView.findViewById(R.id.native_ad_title);
        mediaView = itemView.findViewById(R.id.native_ad_media);

        socialContextView = itemView.findViewById(R.id.native_ad_social_context);
        bodyView = itemView.findViewById(R.id.native_ad_body);
        callToActionButton = itemView.findViewById(R.id.native_ad_call_to_action);
    }

    @Override
    void bind(FacebookAdCard content) {
        NativeAd nativeAd = content.getNativeAd();
        // An ad that has not loaded yet is skipped, and the views are left as they are.
        if (nativeAd.isAdLoaded()) {
            showAd(nativeAd);
        }
    }

    @Override
    void bindWithPayload(FacebookAdCard content, Bundle bundle) {

    }

    @Override
    void onViewRecycled() {

    }

    public void showAd(NativeAd nativeAd) {

        if (nativeAd != null) {
            // The ad is unregistered from any earlier view before it is registered again below
            // with this holder's root.
            nativeAd.unregisterView();
        }

        Logger.log("load ad content");

        titleView.setText(nativeAd.getAdvertiserName());

        socialContextView.setText(nativeAd.getAdSocialContext());

        callToActionButton.setText(nativeAd.getAdCallToAction());


        bodyView.setText(nativeAd.getAdBodyText());

        com.facebook.ads.AdChoicesView adChoicesView =
                new com.facebook.ads.AdChoicesView(getContext(), nativeAd, true);
        // Old AdChoices views are removed first, so rebinding doesn't stack a second one in the
        // container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(titleView);
        clickableViews.add(callToActionButton);
        clickableViews.add(mediaView);
        nativeAd.registerViewForInteraction(rootView, mediaView, iconView, clickableViews);
        rootView.setVisibility(View.VISIBLE);
    }
}
