package com.belvonex.controlcenter.service.tiles.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.I;
import com.facebook.ads.MediaView;
import com.facebook.ads.h_2;
import com.belvonex.controlcenter.ViewIds;
import com.belvonex.controlcenter.service.tiles.AdItem;
import com.belvonex.controlcenter.service.tiles.TileController;

import java.util.ArrayList;
import java.util.List;

import util.debug.log.AppLaunchTracker;

public class AdViewHolder extends TileViewHolder<AdItem> {

    private final View rootView;
    private LinearLayout adChoicesContainer;
    private ImageView icon;
    private TextView social_context;
    private TextView title, body;
    private MediaView mediaView;
    private Button callToAction;

    AdViewHolder(TileController controller, View view) {
        super(controller, view);
        rootView = view.findViewById(ViewIds.native_ad_root);
        rootView.setVisibility(View.GONE);

        findViews(view);
    }

    private void findViews(View view) {
        adChoicesContainer = view.findViewById(ViewIds.ad_choices_container);
        icon = view.findViewById(ViewIds.native_ad_icon);
        title = view.findViewById(ViewIds.native_ad_title);
        mediaView = view.findViewById(ViewIds.native_ad_media);
        social_context = view.findViewById(ViewIds.native_ad_social_context);
        body = view.findViewById(ViewIds.native_ad_body);
        callToAction = view.findViewById(ViewIds.native_ad_call_to_action);
    }

    @Override
    public void bind(AdItem data) {
        final I ad = data.getData();
        if (ad.k()) {
            renderAd(ad);
        }

    }

    public void renderAd(I ad) {
        if (ad != null) {
            ad.n();
        }
        AppLaunchTracker.log("load ad content");
        title.setText(ad.h());
        social_context.setText(ad.g());
        final String callToActionText = ad.c();
        callToAction.setText(callToActionText);
        ad.f();

        h_2 adChoicesView = new h_2(itemView.getContext(), ad, true);

        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the title, call to action and media view as clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        clickableViews.add(mediaView);
        ad.a(rootView, mediaView, icon, clickableViews);

        rootView.setVisibility(View.VISIBLE);
    }
}
