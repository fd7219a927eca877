/*
 * Extends RecyclerView with page-by-page movement over a grid described by RecyclerGridParams.
 * setupGrid or setupGridLite installs a PageGridLayoutManager and a swipe touch listener, and each
 * page move is posted as a ScrollToPageRunnable. The page offset used for snapping and settling
 * comes from the layout manager when it implements PagingRecyclerViewOffsetCalculator, and
 * otherwise from views found on screen. With an IconDragAdapter, drags near either edge turn pages
 * on a timer, and the adapter can add a trailing page during a drag and drop it again once an
 * earlier page settles.
 */
package com.caldano.pagersnappyrecyclerview.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import com.caldano.pagersnappyrecyclerview.PositionListener;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconDragAdapter;
import com.caldano.pagersnappyrecyclerview.touch.DirectionTimer;
import com.caldano.pagersnappyrecyclerview.touch.SwipeGestureListener;
import com.tenstudio.launcher.R;

/**
 * Recyclerview with paging capabilities
 */
public class PagingRecyclerView extends RecyclerView {
    private static final String TAG = "PagingRecyclerView";
    /**
     * Set only when setAdapter receives an IconDragAdapter; page counting, page removal and drag
     * handling all depend on it.
     */
    private IconDragAdapter adapter;
    /**
     * Chosen by setLayoutManager; onScrollStateChanged and snapToNearestPage need a layout manager
     * to have been set.
     */
    private PagingRecyclerViewOffsetCalculator offsetCalculator;
    /**
     * Page that was exactly aligned at the last idle scroll state, used to detect moving back from
     * the extra last page.
     */
    private int lastSettledPage = 0;
    PositionListener pagingListener;
    RecyclerGridParams pageModel;
    /**
     * Package-visible; within this class only resetPaging assigns it, setting it to 0.
     */
    int currentPage;


    onRecyclerSingleTap singleTapListener;
    private PagingDragListener dragListener;
    /**
     * Created once per instance and used by the touch listener of both setup paths.
     */
    private SwipeGestureListener.onTouchEndedListener touchEndListener = new PagingTouchListener(this);

    public PagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Counts full pages only, by integer division: 50 items at 24 cells per page count as 2. Needs
     * pageModel from a setup call whenever an IconDragAdapter is set.
     */
    public int getPageCount() {
        if (adapter == null) {
            return 1;
        } else {
            return adapter.getItemCount() / pageModel.getCellsPerPage();
        }
    }

    /**
     * When the view becomes idle exactly on currentPage, drops the adapter's last page if the last
     * settled page was the last one and the view has now moved back. With pages 0 to 2, a last
     * settled page of 2 and a current page of 1, page 2 is removed and the new count is reported.
     */
    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            //Check if the offset point is exactly a page start
            if (offsetCalculator.getPageOffset(currentPage) == 0) {
                if (lastSettledPage == getPageCount() - 1 && currentPage < lastSettledPage) {
                    // remove invisible page
                    adapter.removeLastPage();
                    if (pagingListener != null) {
                        pagingListener.onIndexSettled(getPageCount());
                    }
                }
                lastSettledPage = currentPage;
            }
        }
    }


    /**
     * Drag-and-drop is wired only for an IconDragAdapter; any other adapter clears the view's drag
     * listener.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof IconDragAdapter) {
            this.adapter = (IconDragAdapter) adapter;
            dragListener = new PagingDragListener();
            setOnDragListener(dragListener);
        } else {
            //Remove the drag listener for safety
            setOnDragListener(null);
            Log.w(TAG, "setAdapter: adapter is not an instance of IconAdapter. Dragging will not be supported.");
        }
        super.setAdapter(adapter);
    }

    /**
     * PageGridLayoutManager reports offsets from its own scroll state; any other manager falls
     * back to DefaultOffsetCalculator.
     */
    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (layout instanceof PagingRecyclerViewOffsetCalculator) {
            //Initiate the offset calculator
            offsetCalculator = (PagingRecyclerViewOffsetCalculator) layout;
        } else {
            //Use the default offset calculator
            offsetCalculator = new DefaultOffsetCalculator();
        }
        super.setLayoutManager(layout);
    }

    public void setPagingListener(PositionListener pagingListener) {
        this.pagingListener = pagingListener;
    }

    public void setSingleTapListener(onRecyclerSingleTap singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    /**
     * Full setup: padding from resources, a scrollable PageGridLayoutManager, then cache and touch
     * configuration; it must run before any page move, which throws without grid params.
     */
    public void setupGrid(RecyclerGridParams recyclerGridParams) {
        pageModel = recyclerGridParams;
        int pagePadding = getContext().getResources().getDimensionPixelSize(R.dimen.recycler_page_padding);
        setLayoutManager(new PageGridLayoutManager(recyclerGridParams, pagePadding, true));
        configureRecycler();
    }

    /**
     * Same manager without the cache and pool sizing, plus a low-quality drawing cache.
     */
    public void setupGridLite(RecyclerGridParams recyclerGridParams) {
        pageModel = recyclerGridParams;
        int pagePadding = getContext().getResources().getDimensionPixelSize(R.dimen.recycler_page_padding);
        setLayoutManager(new PageGridLayoutManager(recyclerGridParams, pagePadding, true));

        setHasFixedSize(true);

        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);


        setOnTouchListener(SwipeGestureListener.createTouchListener(getContext(), touchEndListener));
    }

    /**
     * Turns an absolute page into a move relative to currentPage.
     */
    public void smoothScrollToPage(int page) {
        scrollByPages(page - getCurrentPage(), true);
    }

    public void scrollToPage(int page) {
        scrollByPages(page - getCurrentPage(), false);
    }

    /**
     * Keeps one page of views in the item cache and allows two pages of each view type in the
     * shared pool. The layout resource ids serve as view-type keys, so a limit applies only when
     * the adapter reports that id as its view type.
     */
    private void configureRecycler() {
        setHasFixedSize(true);

        setItemViewCacheSize(pageModel.getCellsPerPage());

        getRecycledViewPool().setMaxRecycledViews(R.layout.recyclerview_app, pageModel.getCellsPerPage() * 2);
        getRecycledViewPool().setMaxRecycledViews(R.layout.recyclerview_fill, pageModel.getCellsPerPage() * 2);
        getRecycledViewPool().setMaxRecycledViews(R.layout.recyclerview_folder, pageModel.getCellsPerPage() * 2);


        setOnTouchListener(SwipeGestureListener.createTouchListener(getContext(), touchEndListener));
    }


    /**
     * Moves to the neighbouring page when the current page is more than a third of the width away
     * from aligned, and otherwise settles back on it; it always reports the event as handled. A
     * width of 900 with an offset of -400 passes the 300 threshold and moves forward one page.
     */
    public boolean snapToNearestPage() {
        int offset = offsetCalculator.getPageOffset(currentPage);
        if (offset > 0 && offset > getWidth() / 3) {
            scrollByPages(-1, true);
        } else if (offset < 0 && offset * -1 > getWidth() / 3) {
            scrollByPages(1, true);
        } else {
            scrollByPages(0, true);
        }

        return true;
    }

    /**
     * Requires an IconDragAdapter; drops the last page, jumps to item 0 and resets both page
     * counters before telling the listener about page 0.
     */
    public void resetPaging() {
        adapter.removeLastPage();
        scrollToPosition(0);
        currentPage = 0;
        lastSettledPage = 0;
        if (pagingListener != null) {
            pagingListener.onIndexChanged(0);
        }

    }

    /**
     * Posting defers the move to the view's message queue, so it runs after the current touch,
     * drag or scroll callback returns; a negative direction moves back and a positive one moves
     * forward.
     */
    void scrollByPages(int direction, boolean smooth) {
        if (pageModel == null) {
            throw new IllegalStateException("Should have grid params set!");
        }

        post(new ScrollToPageRunnable(this, direction, smooth));

    }


    /**
     * Lets callers pass drag events in directly; returns false when no drag handling was set up.
     */
    public boolean dispatchDrag(View dragView, DragEvent dragEvent) {
        if (dragListener != null) {
            return dragListener.onDrag(dragView, dragEvent);
        }
        return false;
    }

    /**
     * Works out the offset from attached views: the left edge of the page's first cell, or else
     * the right edge of its last cell minus the view width, so 0 means aligned. With 20 cells per
     * page and page 2 it looks up positions 40 and then 59. If neither view is attached it logs
     * and returns 0, which callers read as aligned.
     */
    private class DefaultOffsetCalculator implements PagingRecyclerViewOffsetCalculator {
        @Override
        public int getPageOffset(int page) throws NullPointerException {
            // This is a really horrifying way to detect scrolled position
            View leftmostView = getLayoutManager().findViewByPosition(pageModel.getCellsPerPage() * page);


            if (leftmostView == null) {
                // We maybe are on first page or last page?
                leftmostView = getLayoutManager().findViewByPosition((page + 1) * pageModel.getCellsPerPage() - 1);
                if (leftmostView == null) {
                    Log.e(TAG, "getCurrentPageOffset: Failed to get the offsets for page " + page);
                    return 0;
                } else {
                    return leftmostView.getRight() - getWidth();
                }
            } else {
                return leftmostView.getLeft();
            }
        }
    }

    /**
     * Pixel offset of a page from its aligned position; 0 means the view sits exactly on that
     * page.
     */
    interface PagingRecyclerViewOffsetCalculator {
        int getPageOffset(int page) throws NullPointerException;
    }

    /**
     * Edge scrolling for drags: the timer receives the edge direction on each move and calls
     * onDirection back.
     */
    private class PagingDragListener implements OnDragListener, DirectionTimer.TimedDirectionCallback {
        private DirectionTimer edgeScrollTimer = new DirectionTimer(this, 500, true, true);


        /**
         * Handle the drag event and return whether the event was handled.
         *
         * @param event The drag event to be handled.
         * @return the edge scroll timer's result while the drag moves over the view,
         * {@code false} for any other drag action.
         */
        private boolean handleDragEvent(DragEvent event) {
            int direction = 0;
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    // The edges are the outer twelfth of the width on each side; at 1200 px that
                    // means x below 100 or above 1100, and anything in between sends 0.
                    if (event.getX() < getWidth() / 12)
                        direction = -1;
                    else if (event.getX() > getWidth() - getWidth() / 12)
                        direction = 1;
                    // If we are still hovering on that edge and the move indicator is still over the view
                    return edgeScrollTimer.updateDirection(direction);

                // Every other drag action, including the drop and the end of the drag, cancels
                // edge scrolling and snaps to the nearest page.
                default:
                    edgeScrollTimer.cancel();
                    snapToNearestPage();
                    return false;
            }


        }

        /**
         * The edge-scroll result is ignored; the adapter decides whether the event is consumed.
         */
        @Override
        public boolean onDrag(View view, DragEvent event) {
            handleDragEvent(event);
            return adapter.onDrag(view, event);
        }

        /**
         * Moving forward from the last page first has the adapter add a page and reports the new
         * count, so the scroll has a page to land on.
         */
        @Override
        public void onDirection(int direction) {
            if (direction == 1 && currentPage + 1 >= getPageCount()) {
                // Create extra page and scroll to it
                adapter.addPageForScroll();
                if (pagingListener != null) {
                    pagingListener.onIndexSettled(getPageCount());
                }
            }
            scrollByPages(direction, true);
            adapter.clearHover();
        }
    }

    public interface onRecyclerSingleTap {
        boolean onSingleTap();
    }
}
