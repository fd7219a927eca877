/*
 * Forwards any click on the view it is attached to to the owning widget manager's web search.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
	final WidgetManager owner;

	DoneClickListener(WidgetManager widgetManager) {

		this.owner = widgetManager;
	}

	@Override public void onClick(View v) {
		owner.searchWeb();
	}
}
