/*
 * Backs a paged launcher grid whose item list holds app, folder and empty cells, padded with empty
 * cells into pages of pageManager.getCellsPerPage() cells. updateItems must run first, because
 * items stays null until then. setManagers must run before any click, because the click paths use
 * editController and appManager. handleItemClick and handleItemLongClick react to taps on a cell,
 * while folder-manager, icon-cache and app-install callbacks edit items in place and send
 * fine-grained notifications. openFolderHolder remembers the cell whose folder is open, and
 * moveItem and removeLastPage keep its position in step as cells shift.
 */
package com.caldano.pagersnappyrecyclerview.recycler.adapter;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.caldano.pagersnappyrecyclerview.ads.DialerAdActivity;
import com.caldano.pagersnappyrecyclerview.appmanager.AppBlockState;
import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.caldano.pagersnappyrecyclerview.appmanager.IconCacheManager;
import com.caldano.pagersnappyrecyclerview.recycler.EditModeManager;
import com.caldano.pagersnappyrecyclerview.recycler.PagingRecyclerView;
import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData.AppViewHolder;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.EmptyData.EmptyViewHolder;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.FolderData.FolderViewHolder;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconData.IconViewHolder;
import com.caldano.pagersnappyrecyclerview.securedapps.PinActivity;
import com.caldano.pagersnappyrecyclerview.ui.view.FolderManager;
import com.caldano.pagersnappyrecyclerview.ui.view.IconEditBubble;
import com.caldano.pagersnappyrecyclerview.util.SynchronizedList;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class IconAdapterBase extends RecyclerView.Adapter<IconData.IconViewHolder>
        implements FolderManager.FolderStateListener,
        IconCacheManager.IconCacheAsyncCallback, AppManager.AppInstallationCallback {

    private static final String TAG2 = "IconAdapterBase";

    /**
     * Only appears in log and crash messages, to tell which container wrote them.
     */
    public String folderName = "";

    /**
     * Pairs an adapter position with the holder last seen there; the position is the lasting key,
     * and the holder is a hint that getHolder re-resolves from boundHolders once it is cleared or
     * detached.
     */
    class CachedViewHolder {
        IconData.IconViewHolder holder;
        int position;

        CachedViewHolder(IconData.IconViewHolder holder) {
            this.holder = holder;
            position = holder.getAdapterPosition();
        }

        IconData.IconViewHolder getHolder() {
            // NO_POSITION is -1, so this catches both a cleared reference and a holder that
            // RecyclerView no longer maps to any position.
            if (holder == null || holder.getAdapterPosition() <= RecyclerView.NO_POSITION) {
                for (IconData.IconViewHolder h : boundHolders) {
                    if (h.getAdapterPosition() == position) {
                        holder = h;
                        return holder;
                    }
                }
                // No attached holder shows this position (for example, the cell is off screen), so
                // the stale reference is dropped and none is reported.
                clearHolder();

                return null;
            }

            return holder;
        }

        int getPosition() {
            return position;
        }

        void clearHolder() {
            holder = null;
        }

        /**
         * Checks if ViewHolder is bound to a View
         *
         * @return boolean
         */
        boolean hasHolder() {
            return getHolder() != null;
        }

        /**
         * The holder starts null, so the first getHolder call looks the position up among the
         * attached holders.
         */
        CachedViewHolder(int position) {
            this.position = position;
        }

        /**
         * Compares only the stored position, not the held reference.
         */
        boolean matchesHolder(IconData.IconViewHolder holder) {
            return position == holder.getAdapterPosition();
        }
    }

    /**
     * Set by showFolder and cleared at the end of onFolderClosed; the folder callbacks and
     * getFolderAnchor read it, and it is the only entry collectCachedHolders reports.
     */
    CachedViewHolder openFolderHolder;
    /**
     * Null until the first updateItems; every index is a grid cell, with EmptyData filling the
     * unused ones.
     */
    SynchronizedList<IconData> items;

    final RecyclerGridParams pageManager;
    FolderManager folderManager;
    AppManager appManager;
    private final Context context;
    EditModeManager editController;
    PagingRecyclerView recyclerView;

    /**
     * Decides which page-growth paths may add pages: 2 or 3 enables addPageForScroll, and 1 or 3
     * enables addPageForItem.
     */
    private int containerType = 0;

    /**
     * Set by updateItems; onAppsInstalled accepts only -1, and findPositionOf trusts a stored
     * position when this is 0 or more.
     */
    long containerId = -3;

    /**
     * Holders currently attached to the window, kept by the attach and detach callbacks; edit-mode
     * refreshes, icon rotation and CachedViewHolder lookups reach only these.
     */
    List<IconViewHolder> boundHolders = new ArrayList<>();

    public IconAdapterBase(Context context, RecyclerGridParams pager, int containerType) {
        this.context = context;
        this.pageManager = pager;
        this.containerType = containerType;
    }

    /**
     * Replaces the whole grid at once, so a full dataset-changed notification follows, since
     * rebuildItems swaps every cell.
     */
    public void updateItems(SparseArray<IconData> array, long folderId) {
        containerId = folderId;
        rebuildItems(array);
        notifyDataSetChanged();
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    @Override
    public void onViewRecycled(IconViewHolder holder) {
        holder.clearBinding();
    }

    /**
     * Appends an empty page if the container type allows it.
     *
     * @return true if a page was added
     */
    public boolean addPageForScroll() {
        // Type 3 allows both this path and addPageForItem.
        if (containerType == 2 || containerType == 3) {
            return createNewPage();
        }

        return false;
    }

    protected boolean addPageForItem() {
        if (containerType == 1 || containerType == 3) {
            return createNewPage();
        }

        return false;
    }

    /**
     * Appends an empty page unless the last page is already empty
     *
     * @return true if a page was added
     */
    private boolean createNewPage() {

        // Keeps at most one trailing empty page, so repeated scroll requests do not stack blank
        // pages.
        if (isLastPageEmpty()) {
            return false;
        }

        // The page that pageOf assigns to index getItemCount(); a full page of empty cells is
        // appended from that page's start position.
        final int pager = pageManager.pageOf(getItemCount());
        final int posStart = pageManager.pageStartOf(pager);
        for (int i=0; i < pageManager.getCellsPerPage(); i++) {
            items.add(new EmptyData(posStart + i));
        }

        notifyItemRangeInserted(posStart, pageManager.getCellsPerPage());
        Log.d(TAG2, "doCreateNewPage: " + pager);
        return true;
    }

    /**
     * Reports false while the list holds one page or less, so the only page is never counted as
     * removable.
     */
    private boolean isLastPageEmpty() {
        if (getItemCount() <= pageManager.getCellsPerPage()) {
            return false;
        }

        // startRange is one below the last page's first index; for example, 40 items and 20 cells
        // per page give 19, and the loop checks indices 39 down to 20.
        int startRange = getItemCount() - 1 - pageManager.getCellsPerPage();
        for (int i=startRange + pageManager.getCellsPerPage(); i > startRange; i--) {
            if (!items.get(i).isFill()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Drops the trailing page only when every cell on it is empty; otherwise it returns false and
     * changes nothing.
     */
    public boolean removeLastPage() {
        if (!isLastPageEmpty()) {
            return false;
        }

        int startRange = getItemCount() - 1 - pageManager.getCellsPerPage();
        int lastPosition = startRange + pageManager.getCellsPerPage();
        // Removes from the top index down, so each index still to be removed stays valid.
        for (int i=lastPosition; i > startRange; i--) {
            items.remove(i);
        }

        notifyItemRangeRemoved(startRange + 1, pageManager.getCellsPerPage());

        // If the open-folder cell sat on the removed page, it can no longer resolve to a holder,
        // so its reference is cleared.
        ArrayList<CachedViewHolder> removedHolders = collectCachedHolders(new ArrayList<>());
        for (CachedViewHolder cachedViewHolder : removedHolders) {
            if (cachedViewHolder.getPosition() > startRange && cachedViewHolder.getPosition() <= lastPosition) {
                cachedViewHolder.clearHolder();
            }
        }
        return true;
    }

    /**
     * Returns the backing item list
     */
    public ArrayList<IconData> getItems() {
        // Returns the field itself, so changes made through it trigger no RecyclerView
        // notification.
        return items;
    }

    Context getContext() {
        return context;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // Only a PagingRecyclerView is stored; getCurrentPage reports page 0 while none is
        // attached.
        if (recyclerView instanceof  PagingRecyclerView) {
            this.recyclerView = (PagingRecyclerView) recyclerView;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Appends empty cells until the page containing pos is closed; with 20 cells per page and pos
     * 5, it adds 20 - 1 - 5 = 14, so a dense page holding positions 0..5 grows to 20 cells.
     */
    private void fillToPageEnd(int pos) {
        int endOfPage = pageManager.getCellsPerPage() - 1 - pos % pageManager.getCellsPerPage();
        // Only a negative pos, whose remainder Java keeps negative, makes the count reach a full
        // page, and that case adds nothing.
        if (endOfPage == pageManager.getCellsPerPage()) endOfPage = 0;
        for (int i = 0; i < endOfPage; i++) {
            items.add(new EmptyData(i));
        }
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    /**
     * Linear scan returning the first cell whose matchesId accepts the id, or -1.
     */
    private int findPositionById(long itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i).matchesId(itemId)) return i;
        }

        return -1;
    }

    /**
     * The layout resource doubles as the view type, so onCreateViewHolder inflates it directly and
     * createViewHolder picks the holder class from it.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    public int getCurrentPage() {
        return recyclerView != null ? recyclerView.getCurrentPage() : 0;
    }

    /**
     * Only holders attached now are updated; others pick up the mode in onBindViewHolder.
     */
    public void refreshEditMode() {
        for (IconViewHolder holder : boundHolders) {
            holder.setEditMode(editController);
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return createViewHolder(view, viewType);
    }

    /**
     * Center of the cell in its parent's coordinates, including any translation, since getX and
     * getY add it; a null holder yields (0, 0).
     */
    private PointF getCenterOf(IconViewHolder holder) {
        return holder != null
                ? new PointF(holder.itemView.getX() + holder.itemView.getWidth() / 2 , holder.itemView.getY() + holder.itemView.getHeight() / 2)
                : new PointF(0, 0);
    }

    /**
     * Check for folder opening
     */
    void showFolder(IconViewHolder holder) {

        // Empty cells and a missing folder manager are only logged, and nothing opens.
        if (folderManager == null || holder.isFillType()) Log.e(TAG2, "showFolder (" + folderName + "): No folder manager attached or we're trying to open folder on blank space");
        else {
            IconData item = items.get(holder.getAdapterPosition());
            // Recorded before calling the folder manager, because onFolderOpened, onFolderClosed
            // and getFolderAnchor read this position.
            openFolderHolder = new CachedViewHolder(holder.getAdapterPosition());

            // App cells are passed as well; if onFolderOpened then reports a folder, the app cell
            // is replaced by a FolderData.
            if (item.getLayoutRes() == R.layout.recyclerview_app) {
                folderManager.showFolder((AppData)item, getCenterOf(holder));
            }

            else if (item.getLayoutRes() == R.layout.recyclerview_folder) {
                folderManager.showFolder((FolderData)item, getCenterOf(holder));
            }
        }
    }

    /**
     * appManager and editManager must be non-null, since listeners are added to them
     * unconditionally. folderManager may be null, which disables showFolder and stops
     * findPositionOf from searching by id.
     */
    public void setManagers(AppManager appManager, EditModeManager editManager, FolderManager folderManager) {
        this.appManager = appManager;
        appManager.getInstallCallbacks().addListener(this);

        this.editController = editManager;
        editController.addListener(this);

        this.folderManager = folderManager;
        if (this.folderManager != null) {
            folderManager.addListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(IconViewHolder holder) {
        boundHolders.remove(holder);
    }

    /**
     * Asks the system uninstaller through ACTION_DELETE on a package: URI; if no activity handles
     * it, the error is only printed.
     */
    private void requestUninstall(AppData appData) {
        Uri packageURI = Uri.parse("package:" + appData.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        try {
            context.startActivity(uninstallIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a sparse map of grid position to item into a dense list: consecutive keys stay
     * together, and a gap of more than one slot pads the current page and starts the next. With 20
     * cells per page and keys 0, 1 and 5, keys 0 and 1 fill indices 0 and 1, 18 empty cells
     * follow, and key 5 lands at index 20.
     */
    private void rebuildItems(SparseArray<IconData> data) {
        if (items == null) {
            items = new SynchronizedList<>();
        }
        else {
            items.clear();
        }

        // A null array leaves an empty list, while an empty array gets one page of empty cells
        // below.
        if (data == null) return;

        if (data.size() < 1) {
            for (int i=0; i < pageManager.getCellsPerPage(); i++) {
                items.add(new EmptyData(i));
            }
        }
        else {
            int lastPos=0;
            for (int i=0; i < data.size(); i++) {

                final int key = data.keyAt(i);
                if (lastPos+1 < key) {
                    fillToPageEnd(lastPos);
                }

                items.add(data.valueAt(i));
                lastPos = key;
            }

            // Pads the final page after the last item.
            fillToPageEnd(lastPos);
        }
    }

    @Override
    public boolean onFolderOpened(long folderId, String folderTitle, List<IconData> items) {
        if (openFolderHolder == null) return false;

        try {
            final int folderPos = openFolderHolder.getPosition();

            // The cell already is a folder, so nothing needs converting.
            if (this.items.get(folderPos).getLayoutRes() == R.layout.recyclerview_folder) return true;

            final FolderData folderData = new FolderData(folderId, folderTitle, items);
            // Replaces the app cell with a folder built from the manager's id, title and contents;
            // the items parameter shadows the field, hence this.items.
            this.items.set(folderPos, folderData);

            notifyItemChanged(folderPos);
            // Forces the next getHolder call to look up the rebound holder at this position.
            openFolderHolder.clearHolder();
        }
        catch (Exception e) {
            // Any failure, such as a stale position, is logged, and the callback still reports
            // true.
            Log.e(TAG2, "onFolderOpened(" + folderName + "): error opening the folder " + folderId);
        }

        return true;
    }

    /**
     * The holder and payload are ignored; any long press just starts edit mode.
     */
    void handleItemLongClick(IconViewHolder holder, int... payload) {
        editController.start();
    }

    /**
     * folderId is ignored; the anchor is the center of whichever holder now shows the recorded
     * position, or (0, 0) if none is attached.
     */
    @Override
    public PointF getFolderAnchor(long folderId) {
        if (openFolderHolder == null) return null;
        return getCenterOf(openFolderHolder.getHolder());
    }

    /**
     * Each update is located by findPositionOf, and entries with no matching cell are skipped.
     */
    public void onAppsUpdated(List<AppData.AppDataStatic> updated) {
        for (AppData.AppDataStatic curApp : updated) {
            final int pos = findPositionOf(curApp);
            if (pos < 0) {
                continue;
            }

            IconData item = items.get(pos);
            if (item.getLayoutRes() == R.layout.recyclerview_folder) {
                if (!((FolderData) item).replaceItem(curApp)) {
                    Log.w(TAG2, "onAppUpdated (" + folderName + "): folder denied update of " + curApp);
                    continue;
                }
                // Once the folder accepts the replacement, the folder cell gets an icon-only
                // payload with no bitmap instead of a full rebind.
                notifyItemChanged(pos, new UpdatePayload(true, null, curApp.getItemId()));
                continue;
            }

            if (item.getLayoutRes() == R.layout.recyclerview_app) {
                // An app cell is swapped for the new data and fully rebound.
                items.set(pos, curApp);
                notifyItemChanged(pos);
            }
        }
    }

    /**
     * Any layout other than the app and folder layouts gets an EmptyViewHolder.
     */
    private IconViewHolder createViewHolder(View itemView, int viewType) {
        if (viewType == R.layout.recyclerview_app) {
            return new AppViewHolder(itemView);
        }
        else if (viewType == R.layout.recyclerview_folder) {
            return new FolderViewHolder(itemView);
        }
        else {
            return new EmptyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        // Binding hands the holder this adapter and its position, then reapplies the current edit
        // mode so a recycled view does not keep a stale mode.
        holder.bind(this, items.get(position), position);
        holder.setEditMode(editController);
    }

    @Override
    public void onViewAttachedToWindow(IconViewHolder holder) {
        boundHolders.add(holder);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView passes an empty list for a full rebind; otherwise only UpdatePayload
        // entries are applied, each in turn, and other payload objects are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
        else {
            for(Object data : payloads) {
                if (data instanceof UpdatePayload) {
                    holder.bindPayload((UpdatePayload) data, items.get(position));
                }
            }
        }
    }

    /**
     * Partial-update message: onIconLoaded sends iconUpdated true with the bitmap, onAppsUpdated
     * sends true with no bitmap for folder cells, and onIconInvalidated sends false with no
     * bitmap.
     */
    class UpdatePayload {
        private final long itemId;
        private final boolean iconUpdated;
        private final Bitmap icon;

        UpdatePayload(boolean isIconUpdated, Bitmap icon, long itemId) {
            iconUpdated=isIconUpdated; this.icon= icon; this.itemId = itemId;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public long getItemId() {
            return itemId;
        }

        public boolean isIconUpdated() {
            return iconUpdated;
        }
    }

    /**
     * No payload means a plain tap; a first payload value of 0 on an app cell requests its
     * uninstall.
     */
    void handleItemClick(IconViewHolder holder, int... payloads) {

        IconData item = items.get(holder.getAdapterPosition());

        // In edit mode, a plain tap leaves edit mode and, on an app cell, also adds an
        // IconEditBubble to the root view; taps with a payload skip this and proceed as normal.
        if (editController.isEditMode() && payloads.length < 1) {
            editController.stop();

            if (!holder.isFillType() && item.getLayoutRes() == R.layout.recyclerview_app) {
                AppData appData = (AppData) item;
                IconEditBubble menu = new IconEditBubble(getContext(), holder, pageManager, appData.getItemId(), appData.getPackageName(), appData.getActivityName());
                ((ViewGroup)holder.itemView.getRootView()).addView(menu);

            }
            return;
        }

        // Folder cells open the folder whatever the payload.
        if (item.getLayoutRes() == R.layout.recyclerview_folder) {
            showFolder(holder);
        }

        else if (item.getLayoutRes() == R.layout.recyclerview_app) {
            AppData appData = (AppData) item;
            if (payloads.length < 1) openApp(appData);
            else if (payloads[0] == 0) {
                requestUninstall(appData);
            }
        }
    }

    /**
     * Launch sequence: a block check for premium users, an analytics event, the ad check, then the
     * explicit launch.
     */
    private void openApp(AppData appData) {

        if (AppPreferences.isPremiumUser(context)) {
            // A null state is treated as a lookup failure and only logged; the launch carries on.
            AppBlockState appBlockState = appManager.getBlockManager().getBlockState(appData.getPackageName());
            if (appBlockState == null) {
                Log.e(TAG2, "openApp: SQL Error when checking block state for " + appData);
            }

            else {

                switch (appBlockState) {
                    case BLOCKED:
                        // A blocked app opens the PIN screen with the app data instead, and the
                        // launch stops here; NEW_TASK is required when starting from a
                        // non-activity context.
                        Intent intent = new Intent(context, PinActivity.class);
                        intent.putExtra("extra.app.data", appData);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    // UNBLOCKED, UNDEFINED and any other state fall through to the normal launch.
                    case UNBLOCKED:
                        // fine to open it
                    case UNDEFINED:
                    default:
                }
            }
        }

        Answers answers = Answers.getInstance();
        AnswersEvent<CustomEvent> eventStart = new CustomEvent("App Open");
        eventStart.putCustomAttribute("package name", appData.getPackageName());
        answers.logCustom((CustomEvent)eventStart);

        // A false result from the ad check ends the launch here.
        if (!DialerAdActivity.showDialerAd(context, appData)) return;

        Log.e(TAG2, "open app: " + appData.getPackageName());
        // makeMainActivity targets the exact package and activity with the main action and
        // launcher category.
        Intent intent = Intent.makeMainActivity(new ComponentName(appData.getPackageName(), appData.getActivityName()));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Crashlytics.log(appData.getPackageName());

        try {
            // A missing activity shows a toast; either way, the finally block leaves edit mode.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "App is not installed.", Toast.LENGTH_SHORT).show();
        }
        finally {
            if (editController.isEditMode())
                editController.stop();
        }
    }

    /**
     * Moves one cell to newPos and shifts the cells in between by one, like a remove followed by
     * an insert, using adjacent swaps; for example, moving 2 to 5 turns [a, b, C, d, e, f] into
     * [a, b, d, e, f, C].
     */
    void moveItem(int oldPos, int newPos) {

        if (oldPos == newPos) return;

        if (oldPos < newPos) {
            for (int i=oldPos; i < newPos; i++)
                Collections.swap(items, i, i+1);
        }
        else {
            for (int i=oldPos; i > newPos; i--)
                Collections.swap(items, i, i-1);
        }

        // One move notification describes the whole shift, because it is a single
        // remove-and-insert.
        notifyItemMoved(oldPos, newPos);

        final ArrayList<CachedViewHolder> cachedViewHolders = collectCachedHolders(new ArrayList<>());
        for (CachedViewHolder cachedViewHolder : cachedViewHolders) {
            // Mirrors the shift for the open-folder cell: a backward move pushes cells in [newPos,
            // oldPos) up one, a forward move pulls cells in (oldPos, newPos] down one, and the
            // moved cell takes newPos. A folder at 7 with a move from 3 to 7 ends at 6, and each
            // affected entry drops its holder so it is looked up again.
            if (cachedViewHolder.getPosition() < oldPos && cachedViewHolder.getPosition() >= newPos) {
                cachedViewHolder.position++;
                cachedViewHolder.clearHolder();
            }
            else if (cachedViewHolder.getPosition() > oldPos && cachedViewHolder.getPosition() <= newPos) {
                cachedViewHolder.position--;
                cachedViewHolder.clearHolder();
            }
            else if (cachedViewHolder.getPosition() == oldPos) {
                cachedViewHolder.position = newPos;
                cachedViewHolder.clearHolder();
            }
        }
    }

    /**
     * Appends the open-folder entry, if any, to the given list and returns that same list.
     */
    ArrayList<CachedViewHolder> collectCachedHolders(ArrayList<CachedViewHolder> arrayList) {
        if (openFolderHolder != null) arrayList.add(openFolderHolder);
        return arrayList;
    }

    /**
     * Returns the first empty cell from the start of onPosition's page, searching only that page
     * when acceptDraggingItem is true and otherwise through to the end of the list. It returns -1
     * when none is found or an index falls outside the list, which is reported to Crashlytics.
     */
    int findFirstEmptySlot(int onPosition, boolean acceptDraggingItem) {

        try {
            // Holds the list's monitor during the scan, excluding other code that locks on it.
            synchronized (items) {
                int startPosition = pageManager.pageStartOfPosition(onPosition);
                int maxSize = acceptDraggingItem ? startPosition + pageManager.getCellsPerPage() : getItemCount();

                for (; startPosition < maxSize; startPosition++) {
                    final IconData curData = items.get(startPosition);
                    if (curData.isFill()) return startPosition;
                }
            }
        }
        catch (IndexOutOfBoundsException e) {
            Crashlytics.log(Log.ERROR, TAG2, "findFirstEmptySlot in (" + folderName + ") failed: pos: " + onPosition + " limit: " + acceptDraggingItem);
            Crashlytics.logException(e);
        }

        return -1;
    }

    /**
     * Walks back from startPos to its page start and returns the index just after the nearest
     * non-empty cell, or the page start if every cell there is empty. With a page starting at 20,
     * an app at 20 and empty cells from 21 to 24, startPos 24 returns 21; a non-empty startPos
     * returns startPos + 1.
     */
    int slotAfterPreviousItem(int startPos) {
        synchronized (items) {
            final int startOfPage = pageManager.pageStartOfPosition(startPos);

            for (; startPos >= startOfPage; startPos--) {
                final IconData curData = items.get(startPos);
                if (!curData.isFill()) return ++startPos;
            }

            return startOfPage;
        }

    }

    @Override
    public void onFolderClosed(long folderId, String newFolderName, List<IconData> haveItem, ClipData clipData) {
        if (openFolderHolder == null) return;

        final int folderPos = openFolderHolder.getPosition();
        final FolderData folderData;
        try {
            folderData = (FolderData) items.get(folderPos);
        }
        catch (ClassCastException e) {
            Crashlytics.logException(e);
            return;
        }

        // A different id is only warned about; the recorded cell is still updated.
        if (folderData.getItemId() != folderId) {
            Log.w(TAG2, "onFolderClosed: (" + folderName + "): Folder manager closed folder we don't have open!!?? we have " + folderData.getItemId() + " folder manger returned " + folderId);
        }

        if (haveItem.size() > 1) {
            folderData.setItems(haveItem);
            folderData.setTitle(newFolderName);
            notifyItemChanged(folderPos);
        }

        if (haveItem.size() == 1) {
            try {
                AppData appData = (AppData)haveItem.get(0);
                // A failed cast or null check logs the error and returns early, again leaving
                // openFolderHolder set.
                if (appData == null) throw new NullPointerException("revertFolderToApp(" + folderName + "): folder " + folderPos + "is empty or has more than 1 app!!");

                items.set(folderPos, appData);
                notifyItemChanged(folderPos);

            }
            catch (Exception e) {
                Log.e(TAG2, "revertFolderToApp (" + folderName + "): Failed to revert folder to app");
                return;
            }
        }

        if (haveItem.size() == 0) {
            items.set(folderPos, new EmptyData(getItemCount()));
            notifyItemChanged(folderPos);
            // The blank moves to lastPositionInPage(folderPos), and moveItem shifts the cells in
            // between down one, closing the gap.
            int lastPos = pageManager.lastPositionInPage(folderPos);
            moveItem(folderPos, lastPos);
            Log.w(TAG2, "onFolderClosed(" + folderName + "): No items in the folder!");
        }

        // Cleared only on the paths that reach this point.
        openFolderHolder = null;
    }

    @Override
    public void onIconLoaded(long itemId, int pos, Bitmap icon) {

        if (this.items == null) return;

        // pos is only a hint; if it is out of range or now holds another item, the id search finds
        // the cell.
        if (pos < 0 || pos >= getItemCount() || !items.get(pos).matchesId(itemId)) {
            pos = findPositionById(itemId);
        }

        if (pos > -1) {
            // The bitmap travels in the payload, so the holder can swap only the icon.
            notifyItemChanged(pos, new UpdatePayload(true, icon, itemId));
        }
    }

    /**
     * Finds the cell by id alone, since no position hint is given, and sends a partial update
     * without a bitmap.
     */
    @Override
    public void onIconInvalidated(long itemId) {

        if (items == null) return;

        final int pos = findPositionById(itemId);
        if (pos > -1) {
            notifyItemChanged(pos, new UpdatePayload(false, null, itemId));
        }
    }

    /**
     * Places each installed app at its stored position. It is ignored before the first
     * updateItems, and any containerId other than -1 throws IllegalArgumentException.
     */
    public void onAppsInstalled(List<AppData.AppDataStatic> installed) {

        if (items == null) return;
        if (containerId != -1) throw new IllegalArgumentException("Only main container can handle app installation");

        for (AppData.AppDataStatic curApp : installed) {

            int pos = curApp.getPosition();
            // A negative position stops the whole batch, so later apps in the list are not placed
            // either.
            if (pos < 0) {
                Log.e(TAG2, "onAppInstalled (" + folderName + "): package " + curApp.getPackageName() + ", " + curApp.getActivityName() + " has position -1");
                // just return, cannot handle this case
                return;
            }

            if (pos >= getItemCount()) {
                // Past the end, one new page is attempted; this fails unless containerType is 1 or
                // 3 and the last page holds something, and a failure also ends the batch.
                if (!addPageForItem()) {
                    Log.e(TAG2, "onAppInstalled (" + folderName + "): cannot create page for new item " + curApp);
                    return;
                }
            }

            // Only an empty cell is overwritten; an occupied one is logged, and that app is
            // skipped.
            if (items.get(pos).isFill()) {
                items.set(pos, curApp);
                notifyItemChanged(pos);
            }
            else {
                Log.e(TAG2, "onAppInstalled (" + folderName + "): cannot put app on top of another " + curApp + " -> " + items.get(pos));
            }

        }
    }

    /**
     * Returns the cell for the given static data, or -1. With a folder manager it searches by id;
     * without one it uses the stored position only when the key is negative or containerId is 0 or
     * more, and otherwise finds nothing. The result must be in range, non-empty and match the id.
     */
    private int findPositionOf(IconData.StaticData data) {
        if (this.items == null) return -1;

        int pos = -1;
        if (folderManager != null) {
            pos = findPositionById(data.getItemId());
        }
        else if (data.getKey() < 0 || containerId >= 0) {
            pos = data.getPosition();
        }

        if (pos < 0 || pos >= getItemCount() || items.get(pos).isFill()|| !items.get(pos).matchesId(data.getItemId()))
            return -1;

        return pos;
    }

    /**
     * Returns the first cell whose matchesName accepts the package name, or -1.
     */
    public int findPositionByPackage(String packageName) {
        for (int i=0; i < items.size(); i++) {

            if (items.get(i).matchesName(packageName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Handles removed apps and the folder changes they cause; folder changes apply only when a
     * folder manager is set, while removed apps are blanked in every case.
     */
    public void onAppsUninstalled(AppManager.UninstallPayload installPayload) {
        if (folderManager != null) {
            for (FolderData.FolderDataStatic folder : installPayload.getFolderUpdates()) {
                final int pos = findPositionOf(folder);
                if (pos < 0) {
                    continue;
                }

                ((FolderData)items.get(pos)).setItems(folder.getPreviewItems());
                notifyItemChanged(pos);
            }

            // A sorted, duplicate-free set of cells to blank, so they can be handled from the
            // highest index down.
            TreeSet<Integer> blankPos = new TreeSet<>();

            for (FolderData.FolderDataStatic removedFolder : installPayload.getFolderRemovals()) {

                final int pos = findPositionOf(removedFolder);
                if (pos < 0) {
                    continue;
                }
                blankPos.add(pos);
            }

            // Apps moved to the main grid take over a cell, possibly one that a removed folder
            // held.
            for (AppData.AppDataStatic movedToMain : installPayload.getAppUpdates()) {
                final int pos = findPositionOf(movedToMain);
                if (pos < 0) {
                    continue;
                }

                // the position gets an app again, so it stays filled
                blankPos.remove(pos);

                items.set(pos, movedToMain);
                notifyItemChanged(pos);
            }

            // Highest first: each blank moves forward to lastPositionInPage, which shifts only
            // cells after it, so the lower positions still queued stay valid.
            for (int pos : blankPos.descendingSet()) {
                items.set(pos, new EmptyData(getItemCount()));
                notifyItemChanged(pos);

                int lastPos = pageManager.lastPositionInPage(pos);
                moveItem(pos, lastPos);
            }

        }

        for (AppData.AppDataStatic removedApp : installPayload.getApps()) {
            final int pos = findPositionOf(removedApp);
            if (pos < 0) {
                continue;
            }

            // The removed app's cell becomes empty and moves to lastPositionInPage(pos), pulling
            // the cells in between down one.
            items.set(pos, new EmptyData(getItemCount()));
            notifyItemChanged(pos);

            try {
                pageManager.lastPositionOfPage(pos);
                int lastPos = pageManager.lastPositionInPage(pos);
                moveItem(pos, lastPos);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                Crashlytics.log(Log.ERROR, TAG2, "uninstall move: " + pos + " to " + pageManager.lastPositionInPage(pos) + " max: " + getItemCount());
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Only holders attached right now receive the rotation; onBindViewHolder does not apply it.
     */
    public void setIconRotation(float rotation) {
        for (IconViewHolder holder : boundHolders) {
            holder.setIconRotation(rotation);
        }
    }
}
