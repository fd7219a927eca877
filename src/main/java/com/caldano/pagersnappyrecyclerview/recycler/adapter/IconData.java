package com.caldano.pagersnappyrecyclerview.recycler.adapter;

import android.content.ClipData;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.caldano.pagersnappyrecyclerview.appmanager.IconCacheManager;
import com.caldano.pagersnappyrecyclerview.recycler.EditModeManager;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

/**
 * basic layout data
 */
public abstract class IconData {

    interface StaticData {
        long getKey();

        long getItemId();

        int getPosition();
    }

    private final long itemId;

    IconData(long itemId) {
        this.itemId = itemId;
    }

    public final boolean isFill() {
        return getLayoutRes() == R.layout.recyclerview_fill;
    }

    public final long getItemId() {
        return itemId;
    }

    public abstract int getLayoutRes();

    public static boolean isIconDrag(DragEvent dragEvent) {
        CharSequence dragLabel = dragEvent.getClipDescription().getLabel();
        if (dragLabel == null) {
            return false;
        }
        // Only a drag whose label matches the one set in startIconDrag counts as an icon drag. A
        // null or different label returns false.
        if (dragLabel.equals("IconDataDragAndDrop")) {
            return true;

        }
        return false;
    }

    public boolean matchesId(long itemId) {
        return getItemId() == itemId;
    }

    @Override
    public String toString() {
        return "IconData";
    }

    public boolean matchesName(String otherName) {
        return false;
    }

    //Set this before starting the drag event
    final void addClipItems(ClipData clipData) {
        clipData.addItem(new ClipData.Item("ItemId", String.valueOf(itemId)));
        clipData.addItem(new ClipData.Item("ItemType", String.valueOf(getLayoutRes())));
    }

    public static abstract class IconViewHolder<ICONDATA extends IconData> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final View iconView;
        /**
         * Shared by all holders; the small tension gives only a slight overshoot past the target.
         */
        protected static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(0.2F);

        public boolean isDragging = false;

        protected IconAdapterBase adapter;

        IconViewHolder(View v) {
            super(v);
            iconView = v;
            iconView.setOnClickListener(this);
            iconView.setOnLongClickListener(this);
        }

        private boolean hasParentView() {
            // The parent is null before attach, so this also guards the ViewGroup cast in
            // isOnScreen.
            return itemView.getParent() instanceof View;
        }

        final void bind(IconAdapterBase adapter, ICONDATA item, int itemPosition) {
            this.adapter = adapter;
            bindData(item, itemPosition);
        }

        /**
         * Set the data for this view holder
         *
         * @param item The data to show
         * @param itemPosition The position of the item
         */
        abstract void bindData(ICONDATA item, int itemPosition);

        /**
         * @return Return if this view is a fill view
         */
        final boolean isFillType() {
            //check if the view type is a fill view
            return getItemViewType() == R.layout.recyclerview_fill;
        }

        /**
         * @return If this view is on screen, and a parent view exists
         */
        boolean isOnScreen() {
            // Horizontal check only. The holder counts as on screen when any part overlaps 0 to
            // parent width; e.g. left 1080 with a parent width of 1080 is off screen.
            return hasParentView()
                    && itemView.getLeft() < ((ViewGroup) itemView.getParent()).getWidth()
                    && itemView.getRight() > 0;
        }

        /**
         * Get the position of a view contained in this view holder.
         * In this implementation, the iconView is the only view
         *
         * @param view The view to find the index of
         * @return The index of that view, -1 if not found.
         */
        int positionOf(View view) {
            return indexOf(view);
        }

        /**
         * Returns the index of a view within this holder.
         * @param view The view to get the position of
         * @return -1 in this implementation
         */
        int indexOf(View view) {
            return -1;
        }

        /**
         * Sets margins for small icons
         *
         * @param holder The holder view to edge margin
         */
        void applyEdgeMargins(View holder) {
            if (AppPreferences.isIconSize(holder.getContext())) {
                //set edge margins on small icons
                int smallMargin = (int) holder.getContext().getResources().getDimension(R.dimen.icon_size_small);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.getLayoutParams();
                params.setMarginStart(smallMargin);
                params.setMarginEnd(smallMargin);
                // Start/end and left/right are both set so either margin resolution sees the
                // value; top and bottom are reset to 0.
                params.setMargins(smallMargin, 0, smallMargin, 0);
                holder.setLayoutParams(params);
            }
        }

        /**
         * This holder was unbound
         */
        void onRecycled(){}

        final void clearBinding() {
            // Dropping the adapter makes later clicks and getAdapterManager no-ops for this
            // holder.
            adapter = null;
            itemView.setBackgroundColor(0);
            onRecycled();
        }

        void bindPayload(IconAdapterBase.UpdatePayload payload, ICONDATA iconData) {}

        @Override
        public final void onClick(View v) {
            // Clicks before bind or after clearBinding are ignored, because the adapter is null
            // then.
            if (adapter == null) {
                return;
            }
            // In this class indexOf always returns -1, so the whole-holder handler is used unless
            // a subclass overrides it.
            int clickPosition = indexOf(v);
            if (clickPosition < 0) {
                adapter.handleItemClick(this);
            } else {
                adapter.handleItemClick(this, clickPosition);
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            if (adapter != null) {
                // Long click resolves the index through positionOf, while click uses indexOf; both
                // are -1 here.
                int longClickPosition = positionOf(v);
                if (longClickPosition < 0) {
                    adapter.handleItemLongClick(this);
                } else {
                    adapter.handleItemLongClick(this, longClickPosition);
                }

                // The long click is consumed only while bound; returning false leaves the event
                // unhandled.
                return true;
            }
            return false;
        }

        /**
         * Not done in onLongClick; first step to a drag event.
         */
        final ClipData startIconDrag(IconData dragCopy) {
            // The label "IconDataDragAndDrop" is what isIconDrag looks for, and the first item
            // carries the item id as plain text. addClipItems then appends "ItemId" and "ItemType"
            // items, so the clip holds three items in that order.
            ClipData clipData = ClipData.newPlainText("IconDataDragAndDrop", String.valueOf(dragCopy.itemId));
            View.DragShadowBuilder dragShadowBuilder;
            dragShadowBuilder = new View.DragShadowBuilder(this.itemView);
            dragCopy.addClipItems(clipData);
            onDragStarted();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Returns null when the platform refuses the drag, but onDragStarted has already
                // run by then. startDragAndDrop is used from N upward, and startDrag on older
                // versions.
                return this.itemView.startDragAndDrop(clipData, dragShadowBuilder, this.itemView, 0) ? clipData : null;
            } else {
                return this.itemView.startDrag(clipData, dragShadowBuilder, this.itemView, 0) ? clipData : null;
            }
        }

        void setDragging(boolean dragging) {
            this.isDragging = dragging;
        }

        /**
         * called at the beginning of a drag
         */
        void onDragStarted() {

        }

        /**
         * Removes the highlight background when a drag enters this holder
         */
        void clearHighlight() {
            itemView.setBackgroundResource(0);
        }

        //Remove a background from this view holder. Called from IconDragAdapter
        void clearHoverBackground() {
            itemView.setBackgroundResource(0);
        }

        /**
         * @return null if not bound, else the adapter's icon cache manager
         */
        final IconCacheManager getAdapterManager() {
            // Null while unbound.
            return adapter == null ? null : adapter.appManager.getIconCacheManager();
        }

        void setIconRotation(float rotation){

        }

        /**
         * Bind the edit mode manager to the holder
         * @param editMode The edit mode manager
         */
        void setEditMode(EditModeManager editMode) {

        }
    }

}
