/*
 * Shows a native ad in a tile. The constructor looks up the ad views and hides the root. bind
 * fills the views from the item's NativeAd, but only once the ad reports it is loaded. renderAd
 * detaches the ad from earlier views, sets the text fields, replaces the AdChoices badge and
 * registers views for interaction, and only then reveals the root.
 */
package com.belvonex.controlcenter.service.tiles.viewholder;

import com.tenstudio.launcher.R;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.AdChoicesView;
import com.belvonex.controlcenter.service.tiles.AdItem;
import com.belvonex.controlcenter.service.tiles.TileController;

import java.util.ArrayList;
import java.util.List;

import dev.tools.log.Logger;

public class AdViewHolder extends TileViewHolder<AdItem> {

    /**
     * Hidden at construction and made visible only at the end of renderAd, so a tile whose ad
     * never loads stays empty.
     */
    private final View rootView;
    private LinearLayout adChoicesContainer;
    private ImageView icon;
    private TextView social_context;
    private TextView title, body;
    private MediaView mediaView;
    private Button callToAction;

    AdViewHolder(TileController controller, View view) {
        super(controller, view);
        rootView = view.findViewById(R.id.native_ad_root);
        rootView.setVisibility(View.GONE);

        findViews(view);
    }

    private void findViews(View view) {
        adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        icon = view.findViewById(R.id.native_ad_icon);
        title = view.findViewById(R.id.native_ad_title);
        mediaView = view.findViewById(R.id.native_ad_media);
        social_context = view.findViewById(R.id.native_ad_social_context);
        body = view.findViewById(R.id.native_ad_body);
        callToAction = view.findViewById(R.id.native_ad_call_to_action);
    }

    @Override
    public void bind(AdItem data) {
        final NativeAd ad = data.getData();
        // An ad that is not yet loaded is skipped, and the views keep whatever they showed before.
        if (ad.isAdLoaded()) {
            renderAd(ad);
        }

    }

    public void renderAd(NativeAd ad) {
        if (ad != null) {
            // Drops the ad's link to any views it was registered with before, since it is
            // registered again further down.
            ad.unregisterView();
        }
        Logger.log("load ad content");
        title.setText(ad.getAdvertiserName());
        social_context.setText(ad.getAdSocialContext());
        final String callToActionText = ad.getAdCallToAction();
        callToAction.setText(callToActionText);
        body.setText(ad.getAdBodyText());

        AdChoicesView adChoicesView = new AdChoicesView(itemView.getContext(), ad, true);

        // Clearing first keeps a single AdChoices badge when the holder is rebound.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Register the title, call to action and media view as clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        clickableViews.add(mediaView);
        // Only the title, the button and the media view react to clicks; the icon is passed
        // separately as the ad icon view.
        ad.registerViewForInteraction(rootView, mediaView, icon, clickableViews);

        rootView.setVisibility(View.VISIBLE);
    }
}
