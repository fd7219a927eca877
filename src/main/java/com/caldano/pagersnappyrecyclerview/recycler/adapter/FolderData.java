/*
 * Models a launcher folder for a recycler grid and binds it to a view. FolderData keeps a title
 * and up to maxItems AppData children, and it matches ids against both itself and its children, so
 * updates aimed at a child reach the folder. FolderViewHolder shows the title and one thumbnail
 * per child, fetching bitmaps from the adapter's IconCacheManager. It keeps the ids in thumbIds so
 * later payloads can find the right slot, and it rotates the thumbnails with the folder icon in
 * edit mode. FolderDataStatic keeps its own full child list keyed by folder id, and refuses to
 * supply a layout for use in an adapter.
 */
package com.caldano.pagersnappyrecyclerview.recycler.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.appmanager.IconCacheManager;
import com.caldano.pagersnappyrecyclerview.recycler.EditModeManager;
import com.caldano.pagersnappyrecyclerview.ui.view.BitmapImageView;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

import dev.tools.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderData extends IconData {

    /**
     * Caps both the stored children and the thumbnail slots; the holder constructor wires exactly
     * nine thumbnail views, so the arrays sized from this line up with the layout only at 9.
     */
    public static int maxItems = 9;
    private ArrayList<AppData> items = new ArrayList<>(maxItems);

    private String title;

    public FolderData(long itemId, String title, List<IconData> items) {
        super(itemId);
        setItems(items);
        this.title = title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "FolderData: " + title + items;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recyclerview_folder;
    }

    /**
     * Keeps SparseArray entries in ascending key order, dropping fill entries and any item whose
     * id is in excludeIds.
     */
    public FolderData(long itemId, String title, SparseArray<IconData> items, long... excludeIds) {
        super(itemId);
        setItems(filterOut(items, excludeIds));
        this.title = title;
    }

    /**
     * Copies at most maxItems entries, so a list of 12 keeps indices 0 to 8; every entry must be
     * an AppData or the cast throws.
     */
    void setItems(List<IconData> items) {
        this.items.clear();
        // An empty list leaves the folder with no children after the clear.
        if (items.size() < 1) return;
        for (int i = 0; i < maxItems && i < items.size(); i++) {
            this.items.add((AppData) items.get(i));
        }
    }

    private AppData findItem(long itemId) {
        for (AppData data : items) {
            if (itemId == data.getItemId()) {
                return data;
            }
        }
        return null;
    }

    /**
     * Returns true for the folder's own id or any child's id, so an update keyed by a child id
     * also targets this folder.
     */
    @Override
    public boolean matchesId(long itemId) {
        if (super.matchesId(itemId)) {
            return true;
        }
        for (AppData data : items) {
            if (data.getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps in the new item at the slot of the first child with the same id, keeping its place in
     * the preview order; returns false and changes nothing when no child matches.
     */
    boolean replaceItem(AppData.AppDataStatic newItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == newItem.getItemId()) {
                items.set(i, newItem);
                return true;
            }
        }
        return false;
    }

    public static List<IconData> filterOut(SparseArray<IconData> items, long... excludeIds) {
        ArrayList<IconData> out = new ArrayList<IconData>();
        // Sorts the caller's array in place because binarySearch needs sorted input; for example
        // {7, 3} becomes {3, 7}, and an item with id 7 then searches to an index of at least 0 and
        // is skipped.
        Arrays.sort(excludeIds);
        for (int i = 0; i < items.size(); i++) {
            IconData data = items.valueAt(i);
            if (!data.isFill() && Arrays.binarySearch(excludeIds, data.getItemId()) < 0) {
                out.add(items.valueAt(i));
            }
        }
        return out;
    }

    static class FolderViewHolder
            extends IconData.IconViewHolder<FolderData> {

        final BitmapImageView iconView3;
        final TextView titleView;
        final ImageView[] thumbs = new ImageView[maxItems];
        /**
         * Holds the item id shown in each slot, with -1 for an empty slot; bindData fills it and
         * bindPayload searches it.
         */
        final long[] thumbIds = new long[maxItems];

        /**
         * When true, updatePivots keeps the current pivots instead of recomputing them.
         */
        boolean pivotsLocked = false;

        /**
         * Last launcher style applied to the background, so bindData redraws the background only
         * when the style has changed.
         */
        int theme;

        FolderViewHolder(View v) {
            super(v);
            theme = AppPreferences.getLauncherStyle(v.getContext());
            iconView3 = v.findViewById(R.id.recyclerview_item_icon);
            // Must run after iconView3 is found, because it sets that view's image.
            applyFolderBackground(v.getContext());
            thumbs[0] = v.findViewById(R.id.recyclerview_folder_thumb_1);
            thumbs[1] = v.findViewById(R.id.recyclerview_folder_thumb_2);
            thumbs[2] = v.findViewById(R.id.recyclerview_folder_thumb_3);
            thumbs[3] = v.findViewById(R.id.recyclerview_folder_thumb_4);
            thumbs[4] = v.findViewById(R.id.recyclerview_folder_thumb_5);
            thumbs[5] = v.findViewById(R.id.recyclerview_folder_thumb_6);
            thumbs[6] = v.findViewById(R.id.recyclerview_folder_thumb_7);
            thumbs[7] = v.findViewById(R.id.recyclerview_folder_thumb_8);
            thumbs[8] = v.findViewById(R.id.recyclerview_folder_thumb_9);
            titleView = v.findViewById(R.id.recyclerview_folder_text);
            applyEdgeMargins(iconView3);
            Arrays.fill(thumbIds, -1);
            iconView3.setDoIconPressAnimation(true);
            iconView3.setDecoratedViews(thumbs);
        }

        private float centerX(View v) {
            return v.getX() + v.getWidth() / 2;
        }

        private float centerY(View v) {
            return v.getY() + v.getHeight() / 2;
        }


        /**
         * Cancels running animations before zeroing, so an in-flight rotation cannot overwrite the
         * reset.
         */
        private void resetRotation() {
            for (ImageView view : thumbs) {
                view.animate().cancel();
                view.setRotation(0);
            }
            iconView3.animate().cancel();
            iconView3.setRotation(0);
        }

        /**
         * Sets each thumbnail's pivot to the offset from its centre to the folder icon's centre;
         * with the icon centred at x 100 and a thumbnail at x 70, pivotX becomes 30.
         */
        private void updatePivots() {
            if (pivotsLocked) return;
            for (ImageView v : thumbs) {
                v.setPivotX(centerX(iconView3) - centerX(v));
                v.setPivotY(centerY(iconView3) - centerY(v));
            }
        }

        @Override
        void onDragStarted() {
            resetRotation();
        }

        @Override
        void onRecycled() {
            resetRotation();
        }

        private void applyFolderBackground(Context context) {
            int newTheme = AppPreferences.getLauncherStyle(context);

            // Style 1 gets the dark background only for premium users; every other case uses the
            // plain background.
            if (newTheme == 1) {
                if (com.belvonex.controlcenter.settings.AppPreferences.isPremiumUser(context)) {
                    iconView3.setImageResource(R.drawable.bg_folder_dark);
                } else {
                    iconView3.setImageResource(R.drawable.bg_folder);
                }
            } else {
                // Mọi theme khác: dùng folder trắng
                iconView3.setImageResource(R.drawable.bg_folder);
            }

            theme = newTheme;
        }

        @Override
        void bindData(FolderData item, int position) {

            // Re-reads the style on every bind, so a style change made while holders are alive is
            // picked up when they rebind.
            if (theme != AppPreferences.getLauncherStyle(iconView3.getContext())) {
                applyFolderBackground(iconView3.getContext());
                Logger.log("set folder background");
            }

            titleView.setText(item.getTitle());

            // Slots past the child count become INVISIBLE, which keeps their layout space, and get
            // id -1 so payloads never match them.
            for (int i = 0; i < maxItems; i++) {
                AppData data = null;
                if (i < item.items.size()) {
                    data = item.items.get(i);
                }
                if (data != null) {
                    thumbIds[i] = data.getItemId();
                    thumbs[i].setVisibility(View.VISIBLE);
                    IconCacheManager iconsManager = getAdapterManager();
                    // Without a cache manager the slot still becomes visible with the new id, but
                    // its image is left as it was.
                    if (iconsManager != null) {
                        Bitmap icon = iconsManager.getIcon(data, position);
                        thumbs[i].setImageBitmap(icon);
                    }
                } else {
                    thumbs[i].setVisibility(View.INVISIBLE);
                    thumbIds[i] = -1;
                }
            }
        }

        @Override
        void bindPayload(IconAdapterBase.UpdatePayload payload, FolderData data) {
            int which = -1;
            // The first slot whose id matches the payload wins; if no slot matches, the payload is
            // ignored.
            for (int i = 0; i < maxItems; i++) {
                if (thumbIds[i] == payload.getItemId()) {
                    which = i;
                    break;
                }
            }
            if (which > -1) {
                if (payload.isIconUpdated()) {
                    IconCacheManager iconsManager = getAdapterManager();
                    // A bitmap carried in the payload is used directly; with no cache manager, the
                    // payload's icon is set even when it is null.
                    if (payload.getIcon() != null || iconsManager == null) {
                        thumbs[which].setImageBitmap(payload.getIcon());
                    } else {
                        // Looks the child up in the bound folder data and asks the cache for its
                        // icon, passing 0 as the position.
                        Bitmap bitmap = iconsManager.getIcon(data.findItem(payload.getItemId()), 0);
                        thumbs[which].setImageBitmap(bitmap);
                    }
                } else {
                    // A payload without an icon update clears that thumbnail's bitmap.
                    thumbs[which].setImageBitmap(null);
                }
            }
        }


        @Override
        void setEditMode(EditModeManager manager) {
            // During edit mode the rotation follows the manager's current progress; on leaving
            // edit mode, visible holders animate back to 0 with overshoot and offscreen ones snap
            // to 0 at once.
            if (manager.isEditMode()) {
                setIconRotation(manager.getProgress());
            } else {
                if (isOnScreen()) {
                    updatePivots();
                    for (ImageView v : thumbs) {
                        v.animate().rotation(0).setInterpolator(OVERSHOOT_INTERPOLATOR);
                    }
                    iconView3.animate().rotation(0).setInterpolator(OVERSHOOT_INTERPOLATOR);
                } else {
                    resetRotation();
                }
            }
        }

        @Override
        void setIconRotation(float rotation) {
            // Pivots are refreshed first so the thumbnails turn around the folder icon's centre
            // together with it.
            updatePivots();
            for (ImageView v : thumbs) {
                v.setRotation(rotation);
            }
            iconView3.setRotation(rotation);
        }
    }

    public static class FolderDataStatic extends FolderData implements StaticData {

        private final long folderId;
        private final int position;
        private List<AppData.AppDataStatic> children;

        /**
         * Passing null to the super constructor works only because setItems is overridden below,
         * so the inherited items list stays empty. The given list is stored by reference, and
         * removeChild edits that same list.
         */
        public FolderDataStatic(long itemId, String title, List<AppData.AppDataStatic> items, long folderId, int position) {
            super(itemId, title, null);
            this.folderId = folderId;
            this.position = position;
            children = items;
        }

        @Override
        public long getKey() {
            return folderId;
        }

        @Override
        public int getLayoutRes() {
            // Throws so this static copy cannot be bound as an adapter row.
            throw new NullPointerException("Static folder data cannot be put inside of an adapter");
        }

        /**
         * Returns the first maxItems children in list order.
         */
        public List<IconData> getPreviewItems() {
            ArrayList<IconData> data = new ArrayList<>();
            for (int i = 0; i < children.size() && i < FolderData.maxItems; i++) {
                data.add(children.get(i));
            }
            return data;
        }

        /**
         * Keys each child by its own position; if two children share a position, the later one
         * replaces the earlier.
         */
        public SparseArray<IconData> getChildrenByPosition() {
            SparseArray<IconData> arr = new SparseArray<>();
            for (int i = 0; i < children.size(); i++) {
                AppData.AppDataStatic child = children.get(i);
                arr.put(child.getPosition(), child);
            }
            return arr;
        }

        @Override
        public int getPosition() {
            return position;
        }

        public int getChildCount() {
            return children.size();
        }

        /**
         * Only valid with exactly one child; it builds an AppDataStatic from that child's id, this
         * folder's key and position, and the child itself.
         */
        public AppData.AppDataStatic unwrapSingleChild() {
            if (getChildCount() != 1) {
                throw new IllegalStateException("This folder must have exactly 1 child before calling this");
            }
            AppData.AppDataStatic child = children.get(0);
            return new AppData.AppDataStatic(child.getItemId(), folderId, position, child);
        }

        // Children live in their own list; the super constructor calls this with null.
        @Override
        void setItems(List<IconData> items) {

        }

        /**
         * Matches by item id and removes only the first match; throws if no child has that id.
         */
        public void removeChild(AppData.AppDataStatic child) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).getItemId() == child.getItemId()) {
                    children.remove(i);
                    return;
                }
            }
            throw new IllegalArgumentException("Invalid app provided, does not exist in this folder!");
        }
    }
}
