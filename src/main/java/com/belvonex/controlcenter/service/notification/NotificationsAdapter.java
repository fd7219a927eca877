/*
 * Feeds a RecyclerView with a clock row, an optional ad row and the filtered active notifications,
 * and keeps them in step with the notification listener service. connect binds to the service; on
 * connection the active notifications are loaded, and later posts and removals arrive through the
 * listener callbacks. Each list change runs as a SelfRemovingRunnable: scheduleUpdate posts it on
 * the RecyclerView while attached, or else runs it at once after draining the queue, so updates
 * apply in the order they arrived. Full reloads are diffed with DiffUtil using the ListItem
 * identity, content and payload rules. headerCount marks where notification rows begin.
 */
package com.belvonex.controlcenter.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.mediaController.ServiceUtils;
import com.belvonex.controlcenter.service.NotificationView;
import com.belvonex.controlcenter.settings.AppPreferences;

import dev.tools.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationsAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ServiceConnection,
        MusicNotificationService.INotificationListener {

    /**
     * Null until the first load. Positions 0 to headerCount-1 hold the clock and, for non-premium
     * users, the ad card.
     */
    private ArrayList<ListItem> items;
    private final Context context;
    private MusicNotificationService service;
    /**
     * The single swiped-open row, if any; setting a new one closes it first.
     */
    private SwipeViewHolder expandedHolder;
    private final NotificationFilter filter;
    RecyclerView recyclerView;
    /**
     * Set at the end of connect; decides whether a connection result replaces items directly or
     * goes through a scheduled, diffed update.
     */
    private boolean connectRequested = false;
    private final ClockCard clockCard;
    private FacebookAdCard adCard;
    /**
     * True only after bindService succeeded and until disconnect unbinds.
     */
    boolean bound = false;
    protected final NotificationView host;
    /**
     * Number of leading rows that are not notifications: 1 for the clock, 2 when an ad card
     * follows it.
     */
    int headerCount = 1;

    public NotificationsAdapter(NotificationView host) {
        context = host.getContext();
        this.host = host;
        clockCard = new ClockCard();
        filter = new NotificationFilter(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Queued updates need the RecyclerView to run, so they are applied before the reference is
        // dropped.
        forcePendingUpdates();
        this.recyclerView = null;
    }

    /**
     * Re-posts itself every 20 seconds while bound to refresh the notification rows with a
     * TIME_TICK payload.
     */
    private final Runnable timeTickRunnable = new TimeTickRunnable(this);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The listener is set before active notifications are fetched, so posts that arrive
        // afterwards still reach the adapter.
        service = ((MusicNotificationService.NotificationServiceBinder)binder).getService();
        service.setNotificationListener(this);

        // getActiveNotifications can throw; the error is logged with the attempt count and then
        // handled like a null result.
        StatusBarNotification[] notis = null;
        try {
            notis = service.getActiveNotifications();
        } catch (RuntimeException e) {
            Crashlytics.log("NotiAdapter: " + connectAttempts + " got " + e.getMessage());
            Crashlytics.logException(e);
        }

        connectAttempts ++;

        if(notis != null) {

            // After connect has run, the new list goes through a diffed update with header rows
            // added; otherwise items is assigned directly, with no header rows and no notify call.
            if(connectRequested)
                scheduleUpdate(new ChangeDataSetRunnable(notis));
            else
                items = filter.filterNotifications(context, notis);

        } else {
            Log.e("NotificationsAdapter", "onServiceConnected: connected but active notifications are null");
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e("NotificationsAdapter", "onServiceDisconnected: disconnected from the service!");
        service.setNotificationListener(null);
        service = null;
    }

    private void cancelNotification(StatusBarNotification noti) {

        Logger.log("cancelNotification");

                // Notification keys exist from Lollipop on; older platforms cancel by package, tag
                // and id.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    service.cancelNotification(noti.getKey());
                } else {
                    service.cancelNotification(noti.getPackageName(), noti.getTag(), noti.getId());
                }

            }

    /**
     * Updates posted to the RecyclerView but not yet started, in posting order; each removes
     * itself when it starts.
     */
    private final ArrayList<SelfRemovingRunnable> pendingRunnables = new ArrayList<>();

    private void forcePendingUpdates() {
        if(recyclerView == null) {
            return;
        }

        // current remembers the last entry run, so a head entry that did not remove itself is
        // caught instead of looping forever.
        Runnable current = null;

        // Runs the head each time; a run removes it from the list, so the list shrinks until it is
        // empty. Removing the posted callback afterwards stops it from firing again later.
        while(pendingRunnables.size() > 0) {
            if(pendingRunnables.get(0) == current) {
                if(current != null)
                    Log.e("NotificationsAdapter", "forcePendingUpdatesNow: runnable" + current.getClass() + " has not removed itself from mRecyclerRunnables!");
                else Log.e("NotificationsAdapter", "forcePendingUpdatesNow: null in mRecyclerRunnables");
                return;
            }
            current = pendingRunnables.get(0);
            current.run();
            recyclerView.removeCallbacks(current);
        }

    }

    void onNotificationClicked(SwipeViewHolder holder) {
        // A negative position means the holder is no longer bound to a row.
        int pos = holder.getAdapterPosition();
        if(pos >= 0 && service != null) {
            NotificationCard noti = (NotificationCard) items.get(pos);
            // Marking the holder expanded closes any row that was open before the notification is
            // launched and the host is closed.
            setExpanded(holder);
            openNotification(noti);
            host.close();
            return;
        }
        Log.e("NotificationsAdapter", "openNotification: position invalid or notification service disconnected");
        holder.animateClose(true);
        setExpanded(null);
    }

    public void closeAllNotifications(){
        // Starts after the header rows, so the clock and ad cards are skipped; rows are cancelled
        // through the service, not removed from items here.
        for(int i = headerCount; i < items.size(); i++){
            closeNotification(i);
        }
    }

    public void connect() {
        if(bound) {
            Log.w("NotificationsAdapter", "connect: already bound");
            return;
        }

        Logger.log(AppPreferences.isPremiumUser(context));

        // Non-premium users get an ad row after the clock, which moves the first notification to
        // index 2.
        if(!AppPreferences.isPremiumUser(context)){
            adCard = new FacebookAdCard(context,this);
            headerCount = 2;
        }else{
            adCard = null;
            headerCount = 1;
        }


        Intent intent = new Intent(context, MusicNotificationService.class);
        intent.setAction(MusicNotificationService.DIRECT_BIND);
        // Binding with flags 0 does not create the service. If binding fails, the list becomes the
        // clock, the optional ad and an error row.
        if(ServiceUtils.isServiceAvailable(MusicNotificationService.class, context) && context.bindService(intent, this, 0)) {
            bound = true;

        } else {
            Log.e("NotificationsAdapter", "NotificationsAdapter: notification service failed to bind");
            items = new ArrayList<>();
            items.add(clockCard);
            if (adCard!=null) items.add(adCard);
            items.add(new ErrorCard("Error connecting to the notification service"));
            notifyDataSetChanged();
        }

        // Needs an attached RecyclerView. Removing the callback first keeps a repeated connect
        // from scheduling two ticks.
        recyclerView.removeCallbacks(timeTickRunnable);
        recyclerView.postDelayed(timeTickRunnable, 20000); // 20 secs

        connectRequested = true;

    }

    private int connectAttempts = 0;

    public void disconnect() {
        // Clearing the listener stops service callbacks from reaching the adapter after
        // disconnect.
        if(service != null) {
            service.setNotificationListener(null);
            service = null;
        }
        if(bound) {
            context.unbindService(this);
            bound = false;
            // The pending time tick is cancelled only when a bind was in place.
            recyclerView.removeCallbacks(timeTickRunnable);
        }
    }

    public void redraw() {
        recyclerView.invalidate();
    }

    public void removeAdCard() {
        // Removes the ad row if it is present and drops headerCount to 1, so new notifications are
        // inserted right after the clock.
        if(adCard == null) return;

            if(items != null) {
                int pos = indexOfItem(adCard);
                if(pos >= 0) {
                    items.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
            adCard = null;
            headerCount = 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(this, parent, viewType);
    }

    void closeNotification(int position) {
        if(position >= 0 && service != null) {
            // Header rows such as the clock or ad card are ignored.
            if(items.get(position) instanceof NotificationCard) {
                NotificationCard noti = (NotificationCard)items.get(position);
                // The delete intent is fired before the notification is cancelled; a cancelled
                // intent only prints a trace, and the cancel still goes ahead.
                PendingIntent deleteIntent = noti.getNotification().deleteIntent;
                if(deleteIntent != null) {
                    try {
                        deleteIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                cancelNotification(noti.notification);

            }
        } else {
            Log.e("NotificationsAdapter", "closeNotification: position invalid or notification service disconnected");
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        holder.onViewRecycled();
        // A recycled holder no longer shows its row, so it must not remain the expanded one.
        if(holder == expandedHolder) {
            expandedHolder = null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d("NotificationsAdapter", "onNotificationPosted: " + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + " from " + sbn.getPackageName());
        // Rejected notifications never enter the list, so their updates are skipped here as well.
        if(filter.accepts(sbn)) {
            scheduleUpdate(new AddToDataSetRunnable(sbn));
        }
    }

    public void setExpanded(SwipeViewHolder holder) { setExpanded(holder, true); }

    /**
     * close is passed to the previous holder's animateClose. A holder with a negative position is
     * closed without animation and not stored, so expandedHolder keeps pointing at the old holder.
     */
    public void setExpanded(SwipeViewHolder holder, boolean close) {

        if(expandedHolder != null) {
            expandedHolder.animateClose(close);
        }

        if(holder != null && holder.getAdapterPosition() < 0) {
            holder.animateClose(false);
            Log.e("NotificationsAdapter", "notifyExpanded: viewholder has invalid position :"+ holder.getAdapterPosition());
            return;
        }

        expandedHolder = holder;
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        holder.onDismissed();
    }

    @SuppressWarnings("unused")
    public void openNotification(Object any) {
        if (any instanceof NotificationCard) {
            NotificationCard noti = (NotificationCard) any;
            // The list's copy is used when found, since it holds the latest posted version with
            // the same identity; otherwise the passed card is used as it is.
            int index = indexOfItem(noti);
            if(index < 0) {
                Log.e("NotificationsAdapter", "onNotificationOpenRequest: notification was not found in the list, pending intent might be cancelled");
            } else {
                noti = (NotificationCard) items.get(index);
            }
            PendingIntent intent = noti.getNotification().contentIntent;
            // Auto-cancel notifications are cancelled through the service when opened; others stay
            // listed, and their row is collapsed if it is the expanded one.
            if((noti.getNotification().flags&Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL) {
                cancelNotification(noti.notification);
            } else {
                if(expandedHolder != null && expandedHolder.getAdapterPosition() == index) {
                    setExpanded(null);
                }
            }
            if(intent != null) {
                try {
                    intent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } else {
                Log.w("NotificationsAdapter", "openNotification: this notification had no intent to run - " + noti.notification.getPackageName());
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        Log.d("NotificationsAdapter", "onNotificationRemoved title: "+sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));

        if(filter.accepts(sbn)) {
            scheduleUpdate(new RemoveFromDataSetRunnable(sbn));
        }
    }

    // posts the update to the RecyclerView when attached, otherwise runs it right away
    private void scheduleUpdate(SelfRemovingRunnable runnable) {
        // Draining the queue before a direct run keeps this update after any earlier ones that
        // were posted but have not run yet.
        if(recyclerView != null && recyclerView.isAttachedToWindow()) {
            pendingRunnables.add(runnable);
            recyclerView.post(runnable);
        } else {
            forcePendingUpdates();
            runnable.run();
        }
    }

    /**
     * Base for list updates. The started flag makes run a no-op after the first call, so a
     * runnable that forcePendingUpdates ran early and whose posted callback later fires applies
     * only once.
     */
    private abstract class SelfRemovingRunnable implements Runnable {

        /* just to make sure we remove ourselves from pendingRunnables once and only once */

        private final AtomicBoolean started = new AtomicBoolean(false);

        @Override
        public final void run() {

            if(started.getAndSet(true)) {
                return;
            }

            // Removal comes before the update, so pendingRunnables only holds runnables that have
            // not started.
            pendingRunnables.remove(this);

            update();

        }

        abstract void update();
    }

    private abstract class SingleNotiRunnable extends SelfRemovingRunnable {

        public SingleNotiRunnable(StatusBarNotification noti) {
            this.notification = noti;
        }

        final StatusBarNotification notification;

        @Override
        public void update() {
            // Without a RecyclerView or a first load, the change is dropped.
            if(recyclerView == null || items == null)
                return;

            // A fresh card is built only to find the row with the same identity through
            // isSameItem.
            NotificationCard noti = new NotificationCard(notification);
            int pos = indexOfItem(noti);

            // toInsert is the existing row for this notification, or null when none matches.
            ListItem toInsert = pos > -1 ? items.get(pos) : null;
            updateItem(noti, toInsert, pos);

        }

        abstract void updateItem(NotificationCard newNoti, ListItem toInsert, int position);
    }

    private final class AddToDataSetRunnable extends SingleNotiRunnable {
        public AddToDataSetRunnable(StatusBarNotification noti) {
            super(noti);
        }

        @Override
        void updateItem(NotificationCard newNoti, ListItem toInsert, int position) {
            // New notifications go right after the header rows, so the newest shows first.
            if(toInsert == null) {
                items.add(headerCount, newNoti);
                notifyItemInserted(headerCount);
            } else {
                // An existing row is replaced in place, and a change payload is sent only when the
                // post time differs.
                items.set(position, newNoti);
                if(!toInsert.isSameContent(newNoti)) {
                    notifyItemChanged(position, toInsert.createChangeBundle(newNoti));
                }
            }
        }
    }

    private final class RemoveFromDataSetRunnable extends SingleNotiRunnable {
        public RemoveFromDataSetRunnable(StatusBarNotification noti) {
            super(noti);
        }

        @Override
        void updateItem(NotificationCard newNoti, ListItem toInsert, int position) {
            if(toInsert == null) {
                Log.w("NotificationsAdapter", "RemoveFromDataSetRunnable - updateItem: this item is not in the list: " + newNoti.getPackageName());
            } else {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    private final class ChangeDataSetRunnable extends SelfRemovingRunnable {

        final StatusBarNotification[] notifications;

        public ChangeDataSetRunnable(StatusBarNotification[] notifications) {
            this.notifications = notifications;
        }

        @Override
        public void update() {

            // Without a RecyclerView, the reload is dropped.
            if(recyclerView == null) {
                return;
            }

            // calculates the notifications to show
            ArrayList<ListItem> newItems = filter.filterNotifications(context, notifications);
            // Header rows are added so positions match the live list: the clock at 0 and the ad at
            // 1 when present.
            newItems.add(0, clockCard); // add the clock card
            if (adCard!=null) newItems.add(1,adCard); //adCard

            // The first load has no old list to diff, so the whole set is announced.
            if(items == null) {
                Logger.log();
                items = newItems;
                notifyDataSetChanged();
                return;
            }

            // sends the notifications to DiffUtil (v7 support lib) to diff the items
            DiffUtil.calculateDiff(new DiffUtilCallbackImpl(items, newItems), true).

            dispatchUpdatesTo(NotificationsAdapter.this);

            // The new list becomes current only after the diff is dispatched; the callback already
            // holds both lists.
            items = newItems;
        }
    }

    /**
     * Hands ListItem's identity, content and payload rules to DiffUtil; the payload is the Bundle
     * from createChangeBundle, which onBindViewHolder applies.
     */
    private final class DiffUtilCallbackImpl extends DiffUtil.Callback {

        private final ArrayList<ListItem> oldItems;
        private final ArrayList<ListItem> newItems;

        public DiffUtilCallbackImpl(ArrayList<ListItem> listItems, ArrayList<ListItem> notifications) {
            this.oldItems = listItems;
            this.newItems = notifications;
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // DiffUtil asks for a payload only when the items match and their contents differ, so
            // both sides are the same card type.
            return oldItems.get(oldItemPosition).createChangeBundle(newItems.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).isSameContent(newItems.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // returns whether the 2 notifications are in effect the same
            return oldItems.get(oldItemPosition).isSameItem(newItems.get(newItemPosition));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {

        // No payloads means a full rebind.
        if (payloads.size() < 1) {
            onBindViewHolder(holder, position);
            return;
        }

        ListItem item = items.get(position);
        boolean bind = false;
        boolean animate = false;

        // One position can receive several payloads. Each Bundle is applied in turn, a time tick
        // only sets a flag, and a collapse request closes a swipe row.
        for(Object o : payloads) {
            if(o instanceof Bundle) {
                holder.bindWithPayload(item, (Bundle)o);
                bind = true;
            } else if(o == "TIME_TICK") {
                animate = true;
            } else if(o == "UPDATE_COLLAPSE_NOTIFICATION") {
                if(holder instanceof SwipeViewHolder) {
                    ((SwipeViewHolder)holder).animateClose(true);
                }
            } else {
                Log.e("NotificationsAdapter", "onBindViewHolder: invalid update object, only Bundles " +
                        "ViewHolderBase.TIME_TICK and NotificationViewHolder.UPDATE_COLLAPSE_NOTIFICATION are allowed: "
                        + o.getClass().getName() + " toString(): " + o);
            }
        }

        // onPrepare runs once, after all bundles have been applied.
        if(bind) {
            holder.onPrepare(item);
        }

        if(animate) {
            // The second argument tells the animated prepare whether no bundle came in this pass;
            // it is true for a bare tick.
            holder.onPrepareAnimated(item, !bind);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        holder.onClear();
    }

    /**
     * Linear search by isSameItem that returns the first match or -1; items must not be null.
     */
    private int indexOfItem(ListItem target) {
        for (int j = 0; j < items.size(); j++) {
            ListItem item = items.get(j);
            if (item.isSameItem(target)) {
                return j;
            }
        }
        return -1;
    }

}
