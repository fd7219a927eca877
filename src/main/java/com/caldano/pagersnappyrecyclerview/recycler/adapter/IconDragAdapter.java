/*
 * Drags icons around a paged grid: a long-click lifts an item, leaves an EmptyData gap in its
 * place, and keeps that gap (the open slot) moving under the finger until the icon is dropped back
 * into it. handleItemLongClick starts the drag and caches the source cell as both hoverHolder and
 * dropHolder. onDragMoved feeds DragDetector, which hit-tests bound holders and hands a side code
 * to its DirectionTimer, whose onDirection callback shifts the open slot left or right or opens a
 * folder. onDrop and acceptDrop place the icon through dropItemAtPoint or restoreDrag and queue a
 * fly-in point. onDragEnded pushes any leftover gap to its page end and saves the container.
 */
package com.caldano.pagersnappyrecyclerview.recycler.adapter;

import android.content.ClipData;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.View;
import android.widget.Toast;

import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.caldano.pagersnappyrecyclerview.recycler.EditModeManager;
import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.caldano.pagersnappyrecyclerview.touch.DirectionTimer;
import com.caldano.pagersnappyrecyclerview.ui.view.FolderManager;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class IconDragAdapter extends IconAdapterBase implements View.OnDragListener, EditModeManager.Drag.DragHost {

    /**
     * Cell currently under the drag; cleared by clearHover and re-matched by position when a view
     * is reattached.
     */
    private CachedViewHolder hoverHolder;
    /**
     * Open slot where the dragged icon will land; null means no slot has been chosen yet, and a
     * successful dropItemAt sets it back to null.
     */
    private CachedViewHolder dropHolder;
    /**
     * Adapter position mapped to drop coordinates; each entry is consumed once in
     * onViewAttachedToWindow to animate the icon flying in.
     */
    private SparseArray<PointF> pendingPoints = new SparseArray<>();

    private final DragDetector dragDetector = new DragDetector();
    /**
     * Only the first constructor sets this; adapters built with a separate drag host keep false,
     * and the value is pushed to every holder on bind.
     */
    private boolean dragEnabled;

    /**
     * Edit-mode drag calls carry this host, so a second adapter can route drag handling through
     * another host.
     */
    private EditModeManager.Drag.DragHost dragHost = this;

    public IconDragAdapter(Context context, RecyclerGridParams recyclerGridParams,
                           int containerType, boolean dragEnabled) {
        super(context, recyclerGridParams, containerType);
        this.dragEnabled = dragEnabled;
    }

    /**
     * Delegating constructor: drag events go to the given host and dragEnabled stays false.
     */
    public IconDragAdapter(Context context, RecyclerGridParams recyclerGridParams,
                           int containerType, EditModeManager.Drag.DragHost dragHost) {
        super(context, recyclerGridParams, containerType);
        this.dragHost = dragHost;
    }

    /**
     * Restores the dragged item into this adapter when no other spot took it.
     * If a folder is open, the drag is abandoned.
     */
    private boolean restoreDrag(IconData dragIcon, DragEvent dropEvent) {
        // An open folder takes priority over this adapter, so the item is not restored here.
        if (folderManager != null && folderManager.isFolderOpen()) {
            //folder is open, abandon drag
            return false;
        }
        // Restore target preference: the open slot, then the hovered cell, then the last position
        // of the current page.
        int restorePosition;
        if (dropHolder != null) {
            restorePosition = dropHolder.getPosition();
        } else if (hoverHolder != null) {
            restorePosition = hoverHolder.getPosition();
        } else {
            restorePosition = pageManager.lastPositionOfPage(getCurrentPage());
        }
        // Without an open slot, moveToLastInPage creates one at the end of the page holding
        // restorePosition.
        if (dropHolder == null) {
            moveToLastInPage(restorePosition);
        }

        //Use page start drop to find the drop spot
        if (dropItemAt(dragIcon, restorePosition) > -1) {
            Log.d("IconAdapterDrag", "internalOnCancelDragEvent (" + folderName + "): restored drag in " + containerId);
            return true;
        } else if (dropEvent != null) {
            return dropItemAtPoint(dragIcon, dropEvent.getX(), dropEvent.getY());
        } else {
            return false;
        }
    }

    /**
     * Moves the open slot to lastPosition and returns true only when moveItem was actually called,
     * so callers can clear hover state on success.
     */
    private boolean moveOpenSlotTo(int lastPosition) {
        int firstPosition;

        if (dropHolder != null) {
            firstPosition = dropHolder.getPosition();
        } else {
            firstPosition = findFirstEmptySlot(lastPosition, true);
        }
        // A negative target is an error; an equal one means the slot is already there and nothing
        // moves.
        if (lastPosition < 0 || firstPosition == lastPosition) {
            if (lastPosition < 0) {
                Log.w("IconAdapterDrag", "moveItem (" + folderName + "): Failed to move item: one of the positions is invalid: old:" + firstPosition + " new:" + lastPosition);
            }
            return false;
        }
        // If no slot was found or it sits on another page, the old gap is first parked at the end
        // of its own page and a new empty slot is searched for near the target.
        if (firstPosition < 0 || !pageManager.isSamePage(firstPosition, lastPosition)) {
            if (dropHolder != null && dropHolder.getPosition() != lastPosition) {
                abandonLastSpace();
            }
            // first position was on another page
            firstPosition = findFirstEmptySlot(lastPosition, false);
            if (firstPosition < 0) {
                // With no empty slot anywhere, a page is added and the slot taken from
                // getItemCount() minus getRows(); for example 24 items and 12 rows gives position
                // 12.
                if (addPageForItem()) {
                    firstPosition = getItemCount() - pageManager.getRows();
                } else {
                    //error! cannot continue drag. Abort!
                    dropHolder = null;
                    return false;
                }
            }
            dropHolder = new CachedViewHolder(firstPosition);
        }
        //Once here, they're on the same page
        moveItem(firstPosition, lastPosition);
        // An existing drop cache only has its hover background cleared; without one, the target
        // position is cached as the new open slot.
        if (dropHolder != null) {
            if (dropHolder.hasHolder()) {
                dropHolder.getHolder().clearHoverBackground();
            }
        } else {
            dropHolder = new CachedViewHolder(lastPosition);
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Drag events
    ///////////////////////////////////////////////////////////////////////////



    /**
     * Called when a drag enters a view holder
     */
    private void onDragEnteredViewHolder(IconData.IconViewHolder holder) {

        // Null holders are logged and ignored rather than cached.
        if (holder == null) {
            Log.e("IconAdapterDrag", "onDragEnteredViewHolder (" + folderName + "): Missing viewholder on drag!");
            return;
        }
        // Repeated enters for the same holder are ignored, so background clearing and caching
        // happen once per hovered cell.
        if (hoverHolder != null) {
            if (hoverHolder.matchesHolder(holder)) {
                //fire once
                return;
            } else {
                //clear the old hover background
                if (hoverHolder.hasHolder()) {
                    hoverHolder.getHolder().clearHoverBackground();
                }
            }
        }
        // The first fill cell entered becomes the open slot when no slot exists yet.
        if (dropHolder == null && holder.isFillType()) {
            dropHolder = new CachedViewHolder(holder);
        }
        hoverHolder = new CachedViewHolder(holder);
        holder.clearHighlight();
    }

    /**
     * Moves the open slot to the last position of its page so the gap does not stay in the middle
     * of the icons.
     */
    private void abandonLastSpace() {
        // Stale cached positions outside the list are ignored, which protects moveItem from bad
        // indexes after items shrink.
        if (dropHolder == null
                || dropHolder.getPosition() < 0
                || dropHolder.getPosition() >= getItemCount()) {
            return;
        }
        int lastPosition = pageManager.lastPositionInPage(dropHolder.getPosition());
        if (lastPosition < getItemCount()) {
            moveItem(dropHolder.getPosition(), lastPosition);
        } else {
            Log.e("IconAdapterDrag", "abandonLastSpace: cannot move last space? " + lastPosition + " >= " + getItemCount());
        }

    }

    /**
     * Clears hover and both caches, restores the three-zone checker that a folder drag replaced,
     * then saves the items.
     */
    private void resetDrag() {
        clearHover();
        hoverHolder = null;
        dropHolder = null;
        if (folderManager != null) {
            dragDetector.sideChecker = new HitCheckerWithFolder();
        }
        // Empty lists and container ids of -3 or below are not saved; for example containerId -3
        // returns before saving.
        if (getItemCount() == 0 || containerId <= -3) {
            return;
        }
        appManager.getItemStore().saveContainersContent(containerId, items, null);
    }

    private void finishDrag() {
        // abandonLastSpace reads dropHolder, so it must run before resetDrag nulls it.
        abandonLastSpace();
        resetDrag();
    }

    public void clearHover() {
        // hoverHolder is only dropped when it still has a live holder; the detector is reset in
        // every case, which cancels its timer.
        if (hoverHolder != null && hoverHolder.hasHolder()) {
            hoverHolder.getHolder().clearHoverBackground();
            hoverHolder = null;
        }
        dragDetector.reset();
    }

    /**
     * Passes a drag event on to the edit mode's drag handling
     * @param view The view receiving the drag
     * @param dragEvent The necessary drag event
     * @return the result of the drag handling
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {

        // Every drag event goes to the edit mode controller with dragHost, which may be a host
        // other than this adapter.
        return editController.drag.onDrag(dragHost, dragEvent);
    }

    /**
     * Nothing to prepare when a drag enters; hover tracking starts from onDragMoved.
     */
    @Override
    public void onDragEntered() {}

    /**
     * Requests to take over the return host are ignored by this adapter.
     */
    @Override
    public void stealReturnHost(EditModeManager.Drag.DragHost host) {

    }

    @Override
    public String toString() {
        // Includes the folder name so drag log lines identify which adapter they came from.
        return IconDragAdapter.class.getSimpleName() + " (" + folderName + ")";
    }

    ///////////////////////////////////////////////////////////////////////////
    // Binding methods
    ///////////////////////////////////////////////////////////////////////////


    @Override
    public void onViewDetachedFromWindow(IconData.IconViewHolder holder) {
        // The cached hover position is kept while the view reference is dropped, so
        // onViewAttachedToWindow can match it again.
        if (hoverHolder != null && hoverHolder.matchesHolder(holder)) {
            holder.clearHoverBackground();
            hoverHolder.clearHolder();
        }
        // The view tag holds the fly-in runnable posted on attach; removing it and resetting
        // translation and animation keeps a recycled view from moving later.
        holder.itemView.removeCallbacks((Runnable) holder.itemView.getTag());
        holder.itemView.setTranslationX(0);
        holder.itemView.setTranslationY(0);
        holder.itemView.animate().cancel();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(IconData.IconViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A view reattached at the hovered position re-enters hover, and a fill view there also
        // becomes the open slot.
        if (hoverHolder != null && holder.getAdapterPosition() == hoverHolder.getPosition()) {
            onDragEnteredViewHolder(holder);
            hoverHolder = new CachedViewHolder(holder);
            if (holder.isFillType()) {
                dropHolder = hoverHolder;
            }
        }
        int position = holder.getAdapterPosition();
        // No pending point means a normal attach with no animation.
        if (pendingPoints.indexOfKey(position) <= -1) {
            //normal addition
            return;
        } else if (holder.isFillType()) {
            //don't fly in to a fill view
            pendingPoints.remove(position);
            return;
        }
        //need a view to post the runnable to - itemview is a workable target
        PointF point = pendingPoints.get(position);
        pendingPoints.remove(position);
        final View target = holder.itemView;
        // The runnable is stored in the tag so onViewDetachedFromWindow can cancel it.
        IconFlyInRunnable flyIn = new IconFlyInRunnable(this, target, point);
        target.setTag(flyIn);
        target.post(flyIn);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Start/end drag events - triggers to reset and preserve dragged icons
    ///////////////////////////////////////////////////////////////////////////

    /**
     * On an icon start drag, remove that icon as well
     * @param holder The holder to modify - have a copy made of its icon data
     * @param keyPositions The positions of the holder (if modifying a page position)
     */
    @Override
    void handleItemLongClick(IconData.IconViewHolder holder, int... keyPositions) {
        // Outside edit mode the base handler runs first, and the drag below still starts
        // afterwards.
        if (!editController.isEditMode()) {
            super.handleItemLongClick(holder, keyPositions);
        }
        int holderPosition = holder.getLayoutPosition();
        // Fill cells cannot be dragged.
        if (holder.isFillType()) {
            //do nothing
            return;
        }
        // The item object itself is carried by the drag; its list cell is replaced by an EmptyData
        // with the same id.
        IconData dragCopy = items.get(holderPosition);
        EmptyData emptyData = new EmptyData(dragCopy.getItemId());
        //Start the drag event immediately
        ClipData clipData = holder.startIconDrag(dragCopy);
        // A refused drag returns before the list is touched, so the icon stays in place.
        if (clipData == null) {
            Log.w("IconAdapterDrag", "onLongClickViewHolder (" + folderName + "): Failed to start a drag!!");
            return;
        }
        // The drag is registered before the swap to EmptyData; hover and drop then both point at
        // the vacated cell, making it the first open slot.
        editController.drag.startDrag(dragHost, dragCopy);
        //replace the dragged icon with an empty icon data
        items.set(holderPosition, emptyData);
        notifyItemChanged(holderPosition);
        hoverHolder = new CachedViewHolder(holder);
        dropHolder = hoverHolder;

        // The item is moved to unassigned storage for the duration of the drag.
        appManager.getItemStore().moveToUnassigned(dragCopy.getItemId());
        // A dragged folder with a folder manager switches to the two-zone checker, so hovering a
        // cell's centre can only swap and never open a folder.
        if (folderManager == null || dragCopy.getLayoutRes() != R.layout.recyclerview_folder) {
            return;
        }
        dragDetector.sideChecker = new HitCheckerOnlySwap();
    }

    /**
     * Moves the open slot to the last position of the page holding the given position
     */
    private void moveToLastInPage(int position) {
        // Example: a page end at position 19 makes the open slot move to 19.
        moveOpenSlotTo(pageManager.lastPositionInPage(position));
    }

    @Override
    public void onDragEnded() {
        finishDrag();
    }

    @Override
    public void setManagers(AppManager appManager, EditModeManager editMode, FolderManager folderManager) {
        // A folder manager enables the three-zone checker, whose centre zone can open folders.
        super.setManagers(appManager, editMode, folderManager);
        if (folderManager == null) {
            return;
        }
        dragDetector.sideChecker = new HitCheckerWithFolder();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Adapter set
    ///////////////////////////////////////////////////////////////////////////


    @Override
    public void onBindViewHolder(IconData.IconViewHolder holder, int position, List<Object> payloads) {
        // The dragging flag is set before base binding so the bind code sees the current value.
        holder.setDragging(dragEnabled);
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(IconData.IconViewHolder holder, int position) {
        holder.setDragging(dragEnabled);
        super.onBindViewHolder(holder, position);
    }

    @Override
    public boolean onFolderOpened(long folderId, String name, List<IconData> children) {
        // Always reports the folder open as handled.
        super.onFolderOpened(folderId, name, children);
        return true;
    }

    @Override
    public void onFolderClosed(long folderId, String name, List<IconData> children, ClipData folderData) {
        // The cell holding the folder becomes the hover target again once the folder closes.
        if (openFolderHolder != null) {
            hoverHolder = openFolderHolder;
        }
        // Null children skip the base close handling.
        if (children != null) {
            super.onFolderClosed(folderId, name, children, folderData);
        }
        // With no drag in progress, any gap left by the folder moves to its page end.
        if (!editController.drag.isDragging()) {
            abandonLastSpace();
        }
    }

    @Override
    public PointF getFolderAnchor(long forFolderId) {
        // Asking for a folder anchor registers this adapter's host as the place a drag returns to.
        if (folderManager != null) {
            editController.drag.setReturnHost(dragHost);
        }
        return super.getFolderAnchor(forFolderId);
    }

    @Override
    public boolean acceptDrop(IconData dragIcon, DragEvent dropEvent) {
        // With no item list there is nothing to restore into.
        if (items == null) {
            return false;
        }

        return restoreDrag(dragIcon, dropEvent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Page movement and layout animations
    ///////////////////////////////////////////////////////////////////////////

    private int dropItemAt(IconData dragIcon, int eventPosition) {
        // Returns the slot index that received the icon, or a negative value when nothing was
        // placed.
        if (dragIcon == null || eventPosition < 0 || eventPosition >= items.size()) {
            return -1;
        }
        int viewHolderPosition;
        // A non-fill target searches for the first empty slot from there; a fill target uses the
        // slot after the preceding item.
        if (!items.get(eventPosition).isFill()) {
            viewHolderPosition = findFirstEmptySlot(eventPosition, true);
        } else {
            viewHolderPosition = slotAfterPreviousItem(eventPosition);
        }

        if (viewHolderPosition < 0) {
            return viewHolderPosition;
        }
        // Folders cannot be placed in an adapter without a folder manager.
        if (dragIcon.getLayoutRes() == R.layout.recyclerview_folder && folderManager == null) {
            return -1;
        }
        // If the item store refuses the item, a toast is shown and the open slot is dropped.
        if (!appManager.getItemStore().canDrop(dragIcon)) {
            Toast.makeText(getContext(), "App was uninstalled during drag event.", Toast.LENGTH_SHORT).show();
            dropHolder = null;
            return -1;
        }
        //set the list item to the open space on drop.
        items.set(viewHolderPosition, dragIcon);
        notifyItemChanged(viewHolderPosition);

        // The open slot has been used up by the drop.
        dropHolder = null;
        return viewHolderPosition;
    }

    private boolean dropItemAtPoint(IconData dragIcon, float eventX, float eventY) {
        // An open folder takes the drop instead of this grid.
        if (folderManager != null && folderManager.isFolderOpen()) {
            return false;
        }
        int dropPosition = -1;
        if (dropHolder != null) {
            dropPosition = dropHolder.getPosition();
        }

        // Without a hovered cell the detector is run at the drop point to find one.
        if (hoverHolder == null) {
            dragDetector.updateAt(eventX, eventY);
        }

        int onScreenPosition = -1;
        if (hoverHolder != null) {
            onScreenPosition = hoverHolder.getPosition();
        } else if (items.size() <= pageManager.getRows()) {
            onScreenPosition = 0;
        }

        if (dropPosition < 0 && onScreenPosition < 0) {
            return false;
        }
        // A missing slot, or one on a different page than the hovered cell, is moved to the last
        // position of the hovered page first.
        if (dropPosition < 0 || (onScreenPosition > -1 && !pageManager.isSamePage(dropPosition, onScreenPosition))) {
            dropPosition = pageManager.lastPositionInPage(onScreenPosition);
            moveToLastInPage(dropPosition);
        }
        //Use page start drop to find the drop spot
        int lastDropIndex = dropItemAt(dragIcon, dropPosition);
        // The point (0, 0) marks a drop with no event, so no fly-in is queued.
        if (lastDropIndex > -1 && (eventX != 0 || eventY != 0)) {
            pendingPoints.put(lastDropIndex, new PointF(eventX, eventY));
        }

        return lastDropIndex > -1;
    }

    @Override
    ArrayList<CachedViewHolder> collectCachedHolders(ArrayList<CachedViewHolder> cachedHolders) {
        // The three drag caches are added alongside the base adapter's cached holders.
        if (dropHolder != null) {
            cachedHolders.add(dropHolder);
        }
        if (hoverHolder != null) {
            cachedHolders.add(hoverHolder);
        }
        if (dragDetector.hovered != null) {
            cachedHolders.add(dragDetector.hovered);
        }
        super.collectCachedHolders(cachedHolders);
        return cachedHolders;
    }

    /**
     * A drag was dropped on this adapter.
     * @param dragIcon The data to set to a view holder
     * @param dropEvent The event containing the touch coordinates
     */
    @Override
    public boolean onDrop(IconData dragIcon, DragEvent dropEvent) {
        Log.d("IconAdapterDrag", "onDropDragEventItem: " + this + " got the item dropped!");
        // A null event becomes (0, 0), which dropItemAtPoint treats as no fly-in point.
        return dropItemAtPoint(dragIcon, dropEvent == null ? 0f : dropEvent.getX(), dropEvent == null ? 0f : dropEvent.getY());
    }

    @Override
    public void onDragMoved(float touchX, float touchY) {
        dragDetector.updateAt(touchX, touchY);
    }

    @Override
    public void onDragExited() {

        // Leaving this view drops hover state and cancels any pending direction.
        clearHover();
    }

    /**
     * Tracks which bound holder lies under the touch point and which side of it, and acts on the
     * direction the timer reports back.
     */
    private class DragDetector implements DirectionTimer.TimedDirectionCallback {
        private PointF point = new PointF();
        /**
         * Kept separate from hoverHolder; collectCachedHolders adds both.
         */
        private CachedViewHolder hovered;

        private final DirectionTimer timer = new DirectionTimer(this);

        /**
         * Two-zone checker until a folder manager installs the three-zone one.
         */
        private HitChecker sideChecker = new HitCheckerOnlySwap();

        boolean checkHolder(IconData.IconViewHolder holder, PointF point) {
            // getHitRect gives the view's bounds in its parent's coordinates, the same space as
            // the drag point.
            Rect hitRect = new Rect();
            holder.itemView.getHitRect(hitRect);
            if (IconDragAdapter.containsPoint(hitRect, point)) {
                if (hovered == null) {
                    hovered = new CachedViewHolder(holder);
                } else if (!hovered.matchesHolder(holder)) {
                    if (hovered.hasHolder()) {
                        hovered.getHolder().clearHoverBackground();
                    }
                    hovered = new CachedViewHolder(holder);
                    timer.cancel();
                }
                // The side is recomputed on every move and passed to the timer.
                int side = sideChecker.sideOf(point, hitRect);
                timer.updateDirection(side);
                return true;
            }
            return false;
        }

        boolean updateAt(float x, float y) {
            point.set(x, y);
            // The first bound holder containing the point wins, and only a different holder
            // triggers an enter.
            for (IconData.IconViewHolder holder : boundHolders) {
                if (checkHolder(holder, point)) {
                    if (hoverHolder == null || !hoverHolder.matchesHolder(holder)) {
                        onDragEnteredViewHolder(holder);
                    }
                    return true;
                }
            }
            //holder was not found
            clearHover();
            return false;
        }

        // 0 = none, 1 = left, 2 = center, 4 = right
        @Override
        public void onDirection(int direction) {
            // Side codes from the hit checkers: 1 shifts left, 4 shifts right, 2 runs the centre
            // action.
            switch (direction) {
                case 1:
                    shiftLeft();
                    break;
                case 4:
                    shiftRight();
                    break;
                case 2:
                    centerAction();
                    break;
                case 0:
                    Log.e("IconAdapterDrag", "DraggedOverHelper: drag run: runnable should not fire with SIDE_NONE");
                    break;
                default:
                    break;
            }
        }

        /**
         * Start positioning the cellPosition one left
         */
        private void shiftLeft() {
            if (!hovered.hasHolder()) {
                return;
            }
            //The second check needed to see if the open slot is before or after the hovered cell
            int targetPosition;
            // The open slot is read from dropHolder when cached, otherwise from an empty slot
            // search.
            if (dropHolder != null) {
                targetPosition = dropHolder.getPosition();
            } else {
                targetPosition = findFirstEmptySlot(getCurrentPage(), false);
            }
            int holderPosition = hovered.getHolder().getAdapterPosition();
            // Example: open slot 3 and hovered cell 5 outside the first column make the target 4,
            // the cell just left of the hovered one.
            if (targetPosition < holderPosition && !pageManager.isFirstColumn(holderPosition)) {
                //target is in the same row, but in the left cell
                holderPosition -= 1;
            }
            if (moveOpenSlotTo(holderPosition) && hovered.hasHolder()) {
                hovered.getHolder().clearHoverBackground();
            }
        }

        private void shiftRight() {
            //The second check needed to see if the open slot is before or after the hovered cell
            int holderPosition = hovered.getHolder().getAdapterPosition();
            int targetPosition;
            if (dropHolder != null) {
                targetPosition = dropHolder.getPosition();
            } else {
                targetPosition = findFirstEmptySlot(getCurrentPage(), false);
            }
            // Example: open slot 7 and hovered cell 5 outside the last column make the target 6,
            // the cell just right of the hovered one.
            if (targetPosition > holderPosition && !pageManager.isLastColumn(holderPosition)) {
                //target is in the same row, but in the right cell
                holderPosition += 1;
            }
            if (moveOpenSlotTo(holderPosition) && hovered.hasHolder()) {
                hovered.getHolder().clearHoverBackground();
            }
        }

        /**
         * Centre of a fill cell acts like a left shift; centre of any other cell opens it through
         * showFolder.
         */
        private void centerAction() {
            if (folderManager == null) {
                Log.e("IconAdapterDrag", "doCenterDragAction (" + folderName + "): No folder manager - how did we manage to get here?");
            }
            if (hovered.getHolder().isFillType()) {
                shiftLeft();
            } else {
                showFolder(hovered.getHolder());
            }
        }

        /**
         * The point is zeroed and the hovered cell forgotten after the timer is cancelled.
         */
        private void reset() {
            timer.cancel();
            point.set(0, 0);
            hovered = null;
        }
    }

    /**
     * Maps a point inside a cell's rect to a side code: 1 left, 2 centre, 4 right.
     */
    private abstract class HitChecker {
        abstract int sideOf(PointF point, Rect holderRect);
    }

    private class HitCheckerWithFolder extends HitChecker {

        @Override
        int sideOf(PointF point, Rect holderRect) {
            // Thirds with integer division: width 90 from left 0 gives x below 30 as left, below
            // 60 as centre, otherwise right.
            if (point.x < (holderRect.left + holderRect.width() / 3)) {
                return 1;
            } else if (point.x < (holderRect.right - holderRect.width() / 3)) {
                return 2;
            }
            return 4;
        }
    }

    private class HitCheckerOnlySwap extends HitChecker {

        @Override
        int sideOf(PointF point, Rect holderRect) {

            // Halves: width 90 from left 0 gives x below 45 as left, otherwise right; no centre
            // zone.
            if (point.x < (holderRect.left + holderRect.width() / 2)) {
                return 1;
            }
            return 4;
        }
    }

    /**
     * Inclusive on all four edges, unlike Rect.contains, so a point on the right or bottom edge
     * counts as inside.
     */
    static boolean containsPoint(Rect rect, PointF point) {
        return rect.left <= point.x && rect.right >= point.x
                && rect.top <= point.y && rect.bottom >= point.y;
    }
}
