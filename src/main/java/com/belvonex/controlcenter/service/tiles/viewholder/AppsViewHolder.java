/*
 * Shows up to four app shortcuts in a tile, filling each fixed slot from the item's app list in
 * order.
 */
package com.belvonex.controlcenter.service.tiles.viewholder;

import com.tenstudio.launcher.R;

import android.view.View;

import com.belvonex.controlcenter.service.tiles.AppsItem;
import com.belvonex.controlcenter.service.tiles.TileController;
import com.belvonex.controlcenter.service.tiles.model.AppInfo;
import com.belvonex.controlcenter.views.ImageViewWithText;

import java.util.ArrayList;

public class AppsViewHolder extends TileViewHolder<AppsItem> {

    /**
     * Fixed slot order: bind maps list index i to slot i.
     */
    private final ImageViewWithText[] appViews;

    public AppsViewHolder(TileController controller, View itemView) {
        super(controller, itemView);

        appViews = new ImageViewWithText[]{
                findView(R.id.vh_left_app_1),
                findView(R.id.vh_left_app_2),
                findView(R.id.vh_left_app_3),
                findView(R.id.vh_left_app_4)};
    }


    @Override
    public void bind(AppsItem data) {
        ArrayList<AppInfo> apps = data.getData();
        for (int i = 0; i < appViews.length; i++) {
            ImageViewWithText v = appViews[i];
            // With fewer apps than slots, the remaining slots are cleared so a recycled holder
            // shows no stale app, and apps past the fourth are not shown. For example, three apps
            // fill slots 0 to 2 and leave slot 3 blank.
            if (i < apps.size()) {
                v.setImageText(apps.get(i).label);
                v.setImageDrawable(apps.get(i).icon);
            } else {
                v.setImageText(null);
                v.setImageDrawable(null);
            }
        }
    }
}
