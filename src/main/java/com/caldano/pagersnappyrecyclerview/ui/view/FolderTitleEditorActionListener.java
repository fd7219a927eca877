/*
 * Handles the Done action on a TextView by clearing its focus and hiding the soft keyboard, and
 * consumes only that action.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * "Done" on the folder title ends the renaming; the title is saved when the folder closes
 */
class FolderTitleEditorActionListener implements TextView.OnEditorActionListener {
    final FolderManager manager;

    FolderTitleEditorActionListener(FolderManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false, so the TextView's default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_DONE)
            return false;
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may give null; the keyboard is then left as it is, but the action is
        // still consumed.
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }
}
