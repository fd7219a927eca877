/*
 * A FrameLayout holding an AdapterViewFlipper that starts hidden and in premium state, so nothing
 * is requested until setPremium(false) starts the ContentManager with this view as its listener.
 * onDataReady then builds the flipper's adapter from the received item, starts flipping and shows
 * the view; a click opens the item's link.
 */
package com.caldano.homeadslibrary.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.FrameLayout;

import com.belvonex.controlcenter.banner.BannerAdapter;
import com.belvonex.controlcenter.data.ContentManager;
import com.belvonex.controlcenter.model.AdItem;
import com.belvonex.controlcenter.selection.SelectableItem;

/** The maker's banner: shows the banner feed's current item, hidden for a premium user. */
public class HomeAdsBanner extends FrameLayout implements ContentManager.OnDataReadyListener, View.OnClickListener {

    private final AdapterViewFlipper flipper;
    private AdItem item;
    /**
     * Starts true so an early setPremium(true) returns at once and only a switch to false triggers
     * loading.
     */
    private boolean premium = true;

    public HomeAdsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipper = new AdapterViewFlipper(context);
        // Flips every 3000 ms, that is every three seconds.
        flipper.setFlipInterval(3000);
        addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setPremium(boolean premium) {
        if (this.premium == premium) {
            return;
        }
        this.premium = premium;
        if (premium) {
            setVisibility(GONE);
        } else {
            ContentManager.create(getContext().getApplicationContext()).start(this);
        }
    }

    @Override
    public void onDataReady(SelectableItem selectableItem) {
        // Data arriving while premium, or lacking an item or image, is dropped and the view stays
        // as it was.
        if (premium || selectableItem == null || selectableItem.getItem() == null
                || selectableItem.getItem().getImage() == null) {
            return;
        }
        item = selectableItem.getItem();
        flipper.setAdapter(new BannerAdapter(getContext(), item));
        flipper.startFlipping();
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (item != null && item.getLink() != null) {
            try {
                // NEW_TASK is needed because the view's context need not be an Activity; with no
                // app to open the link, the click does nothing.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
