/*
 * Finishes the hosting activity when the no-icon-packs dialog is dismissed, whichever button or
 * action closed it.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.DialogInterface;

class FragmentDismissListener implements DialogInterface.OnDismissListener {

    final IconPackListFragment fragment;

    FragmentDismissListener(IconPackListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.getActivity().finish();
    }
}
