/*
 * Opens a store search for icon packs from the no-icon-packs dialog's Install button. If no
 * activity on the device can handle the market link, it shows a short toast instead.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class MarketLinkClickListener implements DialogInterface.OnClickListener {

    final IconPackListFragment fragment;

    MarketLinkClickListener(IconPackListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=Icon pack&c=apps")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getContext(), "Play store missing!",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
