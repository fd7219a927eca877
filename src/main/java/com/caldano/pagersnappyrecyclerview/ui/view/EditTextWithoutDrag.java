/*
 * Edit text that opts out of icon drags: at the start of a drag it returns false for events that
 * IconData.isIconDrag accepts, so the field receives no further events for that drag, while every
 * other drag gets the normal handling.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.DragEvent;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconData;

public class EditTextWithoutDrag extends AppCompatEditText {
    public EditTextWithoutDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            if (IconData.isIconDrag(event)) {
                // Ignore icon drags.
                return false;
            }
        }
        return super.onDragEvent(event);
    }
}
