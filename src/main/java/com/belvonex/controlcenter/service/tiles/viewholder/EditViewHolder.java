/*
 * Tile that opens the widget settings screen when tapped and then closes the panel; it binds no
 * data.
 */
package com.belvonex.controlcenter.service.tiles.viewholder;

import android.content.Intent;
import android.view.View;

import com.belvonex.controlcenter.service.tiles.TileController;
import com.belvonex.controlcenter.widgets.WidgetSettingsActivity;

class EditViewHolder extends TileViewHolder implements View.OnClickListener {

    public EditViewHolder(TileController controller, View itemView) {
        super(controller, itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Object data) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(itemView.getContext(), WidgetSettingsActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        itemView.getContext().startActivity(intent);
        controller.panel.close();
    }
}
