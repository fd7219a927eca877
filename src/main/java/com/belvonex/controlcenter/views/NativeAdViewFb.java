/*
 * Shows a native ad in a card whose visibility is tied to a surrounding
 * ScrollableConstraintLayout. requestAd creates the ad, attaches a listener object built around
 * this view and starts loading. showAdIfReady renders the ad if loading has finished. renderAd
 * fills in the title, social context and call-to-action text, puts in the AdChoices icon and
 * registers the view for ad interaction. Every visibility change goes through the overridden
 * setVisibility, which also shows or hides the card's parent, a placeholder and a spacer in the
 * scroll layout.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.os.Build;
import android.support.constraint.Placeholder;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belvonex.controlcenter.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class NativeAdViewFb extends RelativeLayout implements View.OnClickListener {
    private NativeAd ad;
    private boolean shown = false;
    boolean showPending = false;
    private ImageView closeButton;
    private TextView titleView;
    private ImageView iconView;
    private MediaView mediaView;
    private TextView socialContextView;
    private TextView bodyView;
    private Button callToActionButton;
    private LinearLayout adChoicesContainer;

    public NativeAdViewFb(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        RelativeLayout.inflate(getContext(), LayoutIds.native_ad_view_fb, this);
        findViews();
    }

    private void findViews() {
        closeButton = findViewById(R.id.closeButton);
        adChoicesContainer = findViewById(R.id.ad_choices_container);
        iconView = findViewById(R.id.native_ad_icon);
        titleView = findViewById(R.id.native_ad_title);
        mediaView = findViewById(R.id.native_ad_media);
        socialContextView = findViewById(R.id.native_ad_social_context);
        bodyView = findViewById(R.id.native_ad_body);
        callToActionButton = findViewById(R.id.native_ad_call_to_action);

        closeButton.setOnClickListener(this);
    }

    private void loadAd() {

        Log.e("NativeAdView", "load native ad");
        ad = new NativeAd(getContext(),
                "YOUR_PLACEMENT_ID");
        ad.setAdListener(new NativeAdFbListener(this));

        // Request an ad
        ad.loadAd();
    }

    /**
     * Does nothing until requestAd has created an ad. If the ad is still loading, only the pending
     * flag is set and nothing is rendered.
     */
    public void showAdIfReady() {
        if (shown) return;
        if (ad != null) {
            if (ad.isAdLoaded()) {
                renderAd();
            } else {
                showPending = true;
            }
        }
    }

    public void destroyAd() {
        if (ad != null) {
            ad.unregisterView();
        }
    }

    @Override public void onClick(View view) {
        if (view == closeButton) {
            // Closing hides the card together with its placeholder and spacer, and unregisters the
            // ad's views so they stop reporting interaction.
            setVisibility(View.GONE);
            if (ad != null) {
                ad.unregisterView();
            }
        }
    }

    /**
     * Each time the view leaves the window, both flags are cleared and the card is hidden through
     * setVisibility.
     */
    @Override protected void onDetachedFromWindow() {
        shown = false;
        showPending = false;
        setVisibility(View.GONE);
        super.onDetachedFromWindow();
    }

    public void requestAd() {
        loadAd();
    }

    NativeAdListener adListener;

    public void setNativeAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Any earlier registration is removed first, so the ad is bound to these views only once. A
     * NullPointerException raised while filling the views is caught, and rendering stops with
     * whatever was set so far.
     */
    public void renderAd() {
        if (ad != null) {
            ad.unregisterView();
        }
        try {
            setVisibility(View.VISIBLE);
            titleView.setText(ad.getAdvertiserName());
            socialContextView.setText(ad.getAdSocialContext());
            callToActionButton.setText(ad.getAdCallToAction());

            // The container is emptied before the new AdChoices view is added, so repeated renders
            // leave exactly one icon.
            AdChoicesView adChoicesView =
                    new AdChoicesView(getContext(), ad, true);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView, 0);

            // Only the title, the button and the media view take ad clicks; the icon view is
            // passed to the ad separately as its icon.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(titleView);
            clickableViews.add(callToActionButton);
            clickableViews.add(mediaView);

            ad.registerViewForInteraction(this, mediaView, iconView, clickableViews);
        } catch (NullPointerException ex) {
            //ignore
        }
    }

    /**
     * Precondition: the grandparent of this view must be a ScrollableConstraintLayout, or the cast
     * throws. Its cache is cleared and, from Lollipop on, a delayed transition animates the
     * change. The direct parent, the place_ad placeholder and the spaceContentAd view then follow
     * the new state: GONE hides all three, while VISIBLE and INVISIBLE both show them.
     */
    @Override public void setVisibility(int visibility) {
        Log.d("NativeAdView", "setVisibility: ad loaded!" + visibility);
        ScrollableConstraintLayout parent = (ScrollableConstraintLayout) getParent().getParent();
        parent.clearCache();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionManager.beginDelayedTransition(parent);
        }
        ((View) getParent()).setVisibility(visibility);
        Placeholder placeholder = parent.findViewById(R.id.place_ad);
        View spacing = parent.findViewById(R.id.spaceContentAd);
        switch (visibility) {
            case View.GONE:
                placeholder.setEmptyVisibility(View.GONE);
                placeholder.setVisibility(View.GONE);
                spacing.setVisibility(View.GONE);
                break;
            default:
                placeholder.setEmptyVisibility(View.VISIBLE);
                placeholder.setVisibility(View.VISIBLE);
                spacing.setVisibility(View.VISIBLE);
        }
        super.setVisibility(visibility);
    }

    public interface NativeAdListener {
        void onAdLoaded();
    }
}
