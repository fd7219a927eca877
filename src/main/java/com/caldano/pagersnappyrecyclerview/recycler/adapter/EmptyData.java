/*
 * Marks an empty filler cell in the icon grid; it uses the fill layout, matches no id, and its
 * view holder binds nothing.
 */
package com.caldano.pagersnappyrecyclerview.recycler.adapter;

import android.view.View;

import com.tenstudio.launcher.R;

public class EmptyData extends IconData {

    public EmptyData(long idHash) {
        super(idHash);
    }

    @Override
    public boolean matchesId(long idHash) {
        // Returns false for every id, so lookups by id pass over filler cells.
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recyclerview_fill;
    }

    @Override
    public String toString() {
        return "EmptyData";
    }

    static class EmptyViewHolder extends IconViewHolder<EmptyData> {

        EmptyViewHolder(View view) {
            super(view);
        }

        @Override
        void bindData(EmptyData tag, int position) {
        }
    }
}
