/*
 * Handles keyboard editor actions from the search field. Every action first clears the field's
 * focus, but only the search action starts the owner's web search and is reported as consumed.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

	final WidgetManager owner;
	EditorActionListener(WidgetManager widgetManager) {
		owner = widgetManager;
	}

	@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		owner.searchEditText.clearFocus();
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			owner.searchWeb();
			return true;
		}
		return false;
	}
}
