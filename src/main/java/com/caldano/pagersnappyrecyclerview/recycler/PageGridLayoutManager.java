/*
 * Lays out adapter items as a horizontally paged grid in which each page holds pageModel's columns
 * by rows of equal cells, and all content moves by one signed pixel offset. The first
 * onLayoutChildren pass measures item 0 to fix the cell size, side margins and page width. Every
 * later layout or scroll rebuilds children through fillGrid, which picks positions with
 * updateVisibleItems and places each one with fillItem. scrollOffset is shared state: scrolling,
 * scrollToPosition, getPageOffset and the nested smooth scroller all read or write it, and
 * scrollHorizontallyBy clamps it between getMaxScrollOffset and zero. Both constructors turn on
 * layoutAllItems, so every item is attached unless setLayoutAllItems(false) is called later.
 */
package com.caldano.pagersnappyrecyclerview.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

/**
 * Grid based layout manager for a set amount of pages
 */
public class PageGridLayoutManager extends RecyclerView.LayoutManager implements PagingRecyclerView.PagingRecyclerViewOffsetCalculator {
    private static final String logTag = "PageGridLayoutManager";
    /**
     * Inner padding per page; getItemWidth subtracts twice this value, spread across the columns.
     */
    private final int pagePadding;
    private boolean canScroll = true;

    /**
     * Horizontal content offset in pixels: 0 on the first page and more negative as later pages
     * come into view, so -2000 with a 1000 px page shows the start of page 2.
     */
    private int scrollOffset;
    /**
     * Decorated size of item 0, measured on the first layout pass; updateVisibleItems treats an
     * itemWidth of 0 as not measured yet.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Half of the width left over after the columns on a page; rightMargin takes any odd pixel, so
     * 29 px left over gives 14 and 15.
     */
    private int leftMargin;
    private int rightMargin;

    /**
     * Position from which visibleItems was last built; -1 forces the next updateVisibleItems call
     * to rebuild it.
     */
    private int firstPosition = -1;
    /**
     * Adapter positions that fillGrid attaches on its next pass, in this order.
     */
    private int[] visibleItems = new int[0];

    private RecyclerGridParams pageModel;

    /**
     * Page width captured on the first layout pass; fillItem divides by it, so it must not be used
     * before that pass.
     */
    private int pageWidth;
    /**
     * When true, every adapter position is attached at once and scrolling only shifts the existing
     * children instead of refilling them.
     */
    private boolean layoutAllItems = false;

    public PageGridLayoutManager(RecyclerGridParams pageModel,
                                 boolean canScroll) {
        this(pageModel, 0, canScroll);
    }

    /**
     * Number of columns to keep attached: all of them in layoutAllItems mode, otherwise one page's
     * columns plus one so a partly scrolled-in column is covered, capped at getTotalColumns. With
     * 4 columns per page and 10 in total this gives 5. scrollHorizontallyBy refuses to scroll when
     * the result is at most one page's columns.
     */
    private int getVisibleItemCount() {
        if (layoutAllItems) {
            return getTotalColumns();
        } else {
            if (getTotalColumns() >= pageModel.getColumns() + 1) {
                return pageModel.getColumns() + 1;
            } else {
                return getTotalColumns();
            }
        }
    }

    /**
     * Layout params sized to the current cell, holding no position until fillItem sets one.
     */
    private PageGridLayoutParams newPageLayoutParams() {
        return new PageGridLayoutParams(getItemWidth(), getItemHeight());
    }

    /**
     * Rebuilds visibleItems from scrollOffset, and does no work when the first visible position
     * has not changed.
     */
    private void updateVisibleItems() {
        if(itemWidth == 0||getHorizontalSpace() == 0){
            // Recycler view was not initialized yet
            return;
        }
        // Get the visible page range
        int offsetPages = -scrollOffset/getHorizontalSpace();

        // Column of the current page at the left edge after the margin, capped at the last column;
        // 500 px into the page with a 20 px leftMargin and 240 px cells gives (500 - 20) / 240 =
        // 2. A remainder smaller than the margin gives a negative numerator, which integer
        // division truncates to 0.
        int firstOnScreenPos = Math.min((-scrollOffset%getHorizontalSpace() - leftMargin)/itemWidth,pageModel.getColumns()-1);



        // Continuing the example with 4 columns per page: 1 * 4 + 2 = 6.
        int firstVisible = offsetPages*(pageModel.getColumns()) + firstOnScreenPos;
        if(firstVisible == firstPosition){
            // First item is still correct
            return;
        }

        if (layoutAllItems) {
            // Layout all items to memory;
            firstPosition = 0;
            visibleItems = new int[getItemCount()];
            for (int i = 0; i < getItemCount(); i++) {
                visibleItems[i] = i;// set all items
            }
        } else {
            // Show visible items only
            firstPosition = firstVisible;
            int visibleCount = getVisibleItemCount();
            // Near the end there is no room for the extra column, so only one page's worth of
            // columns is requested.
            if (firstPosition + visibleCount > getTotalColumns()) {
                visibleCount = pageModel.getColumns();
            }
            visibleItems = pageModel.getPositionsInBlock(firstVisible, visibleCount);
        }



    }

    /**
     * Fixed by the constructor flag; when it is false, RecyclerView does not scroll this manager
     * horizontally.
     */
    @Override
    public boolean canScrollHorizontally() {
        return canScroll;
    }

    /**
     * As a side effect this resets the height to the current cell height, and it accepts the
     * params only while the width still equals getItemWidth; a false result makes RecyclerView
     * pass them to generateLayoutParams(ViewGroup.LayoutParams), which resizes them.
     */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        if (lp instanceof PageGridLayoutParams) {
            PageGridLayoutParams pageParams = (PageGridLayoutParams) lp;
            pageParams.height = getItemHeight();
            return pageParams.width == getItemWidth();
        }
        return false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return newPageLayoutParams();
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return newPageLayoutParams();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Recycled all views on adapter change
        removeAllViews();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        // Always rearrange apps from begining
        requestLayout();
    }

    /**
     * Layout is requested only when pageModel.columnAcrossPages(positionStart) is not before
     * firstPosition; earlier removals leave the current children in place.
     */
    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        Log.d(logTag, "onItemsRemoved: some items were removed:" + positionStart + " - to: " + itemCount);
        // Rearrange only if the removed item is one of the visible
        if (pageModel.columnAcrossPages(positionStart) >= firstPosition) {
            requestLayout();
        }
    }

    /**
     * Measures once on the first pass; every pass then resets firstPosition, scraps all children
     * and refills from the kept scrollOffset, which is why scrollToPosition only sets the offset
     * and requests a layout.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            // Clear out previously laid out views
            detachAndScrapAttachedViews(recycler);
            return;
        }
        if (getChildCount() == 0 && state.isPreLayout()) {
            // We don't have anything to layout yet. Data changed outside, which we don't care about.
            return;
        }

        if (getChildCount() == 0) { //scrapping, measuring and laying out child to get measurement
            View viewToMeasure = recycler.getViewForPosition(0);
            addView(viewToMeasure);
            measureChildWithMargins(viewToMeasure, 0, 0);

            itemHeight = getDecoratedMeasuredHeight(viewToMeasure);
            itemWidth = getDecoratedMeasuredWidth(viewToMeasure);

            // Width left over after the columns, split around them; 1000 px of space and four 243
            // px cells leave 28, which gives 14 on each side.
            int blankSpace = getHorizontalSpace() - (itemWidth * pageModel.getColumns());
            leftMargin = blankSpace / 2;
            rightMargin = leftMargin + blankSpace % 2;

            pageWidth = getHorizontalSpace();

            detachAndScrapView(viewToMeasure, recycler);
            // Only this first pass, with no children attached, returns to the first page; later
            // passes keep the scroll position.
            scrollOffset = 0;
        }

        // Forces updateVisibleItems to rebuild visibleItems even when the first position is
        // unchanged, because every child is about to be scrapped.
        firstPosition = -1;

        // clear first some views
        detachAndScrapAttachedViews(recycler);
        fillGrid(recycler, state, null);
    }

    /**
     * Moves content by dx within the range getMaxScrollOffset() to 0 and returns the distance
     * actually scrolled, which is less than dx at either end; dx > 0 lowers scrollOffset. With
     * three 1000 px pages the limit is -2000, so scrollOffset -1900 and dx 300 stop at -2000,
     * shift children by -100 and return 100.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        // see if scrolling is needed
        if (getVisibleItemCount() <= pageModel.getColumns()) {
            return 0;
        }

        int consumed;

        if (dx < 0 ) {
            //scrolling right
            if (scrollOffset - dx > 0) {
                consumed = -scrollOffset;
                scrollOffset = 0;
            } else {
                consumed = -dx;
                scrollOffset += consumed;
            }
        } else {
            //scrolling Left
            if (scrollOffset - dx <= getMaxScrollOffset()) {
                consumed = getMaxScrollOffset() - scrollOffset;
                scrollOffset = getMaxScrollOffset();
            } else {
                consumed = -dx;
                scrollOffset += consumed;
            }
        }

        // Existing children are shifted first; fillItem places new views from the updated
        // scrollOffset, so they line up with the shifted ones.
        offsetChildrenHorizontal(consumed);
        if (!layoutAllItems) {
            // Only fill the Grid if layouting items one by one is preferred
            fillGrid(recycler, state, null);
        }
        return -consumed;
    }

    /**
     * Jumps to the start of the page that holds index, not to the item's column; an index at or
     * past the item count is logged and ignored.
     */
    @Override
    public void scrollToPosition(int index) {
        if (index == 0) {
            scrollOffset = 0;
        } else if (index >= getItemCount()) {
            Log.e(logTag, "scrollToPosition: index out of range! index:" + index + " itemCount:" + getItemCount());
            return;
        } else {
            // Example: an index on page 2 with 1000 px of space gives -2000.
            scrollOffset = -pageModel.pageOf(index)*getHorizontalSpace();
        }
        requestLayout();
    }

    /**
     * Starts the nested LinearSmoothScroller toward index; an index at or past the count is
     * clamped to the last item, and an empty adapter does nothing.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int index) {
        if (index == 0) {
            index = 0;
        } else if (index >= getItemCount()) {
            Log.e(logTag, "smoothScrollToPosition: index out of bounds:" + index + ", max:" + getItemCount());
            if(getItemCount() > 0) {
                index = getItemCount() - 1;
            }else{
                return;
            }
        }
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(index);
        startSmoothScroll(linearSmoothScroller);
    }


    /**
     * Enables layoutAllItems whatever the arguments are; call setLayoutAllItems afterwards to
     * switch to windowed layout.
     */
    public PageGridLayoutManager(RecyclerGridParams pageModel, int pagePadding, boolean canScroll) {
        this.pageModel = pageModel;
        this.canScroll = canScroll;
        this.pagePadding = pagePadding;
        setLayoutAllItems(true);

    }

    /**
     * Reuses attached children whose stored position is still wanted. Each child is detached into
     * a cache keyed by PageGridLayoutParams.position; fillItem reattaches it unchanged if it is
     * still in visibleItems, and otherwise it is recycled at the end. Positions past the current
     * item count are logged and skipped.
     */
    private void fillGrid(RecyclerView.Recycler recycler, RecyclerView.State state, SparseIntArray rows) {
        updateVisibleItems();

        int leftOffset = getPaddingLeft();

        SparseArray<View> viewCache = new SparseArray<>(getChildCount());
        if (getChildCount() != 0) {
            //Cache all views by their existing position
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);

                PageGridLayoutParams lp = getPageLayoutParams(view);
                viewCache.put(lp.position, view);
            }
            // Detach all cached views before refilling the grid
            for (int i = 0; i < viewCache.size(); i++) {
                detachView(viewCache.valueAt(i));
            }
        }
        for (int position : visibleItems) {
            if (position >= getItemCount()) {
                Log.e(logTag, "fillGrid: Tried to insert item out of range:" + position + " max:" + getItemCount());
            } else {
                fillItem(recycler, state, viewCache, position, leftOffset);
            }
        }
        // Recycle unused views

        for (int i = 0; i < viewCache.size(); i++) {
            recycler.recycleView(viewCache.valueAt(i));
        }
    }

    /**
     * Content width inside the horizontal padding; it is returned even when the width is 0, so
     * callers such as updateVisibleItems check for 0 themselves.
     */
    private int getHorizontalSpace() {
        if(getWidth() == 0){
            Log.d(logTag, "getHorizontalSpace: Recyclerview has no width!");
        }
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * Most negative scrollOffset allowed: the page of the last item times the page width, negated,
     * so the last page's start lines up with the left edge.
     */
    private int getMaxScrollOffset() {
        return -(pageModel.pageOf(getItemCount() - 1) * getHorizontalSpace());
    }

    private int getTotalColumns() {
        return pageModel.columnAcrossPages(getItemCount());
    }

    /**
     * The two integer divisions truncate separately; 1000 px, 4 columns and pagePadding 16 give
     * 250 - 8 = 242.
     */
    public int getItemWidth() {
        return getHorizontalSpace() / pageModel.getColumns() - pagePadding*2/pageModel.getColumns();
    }

    /**
     * Existing grid params are resized in place and returned, so their stored position, row and
     * column are kept; any other params are replaced.
     */
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof PageGridLayoutParams) {
            lp.width = getItemWidth();
            lp.height = getItemHeight();
            return (PageGridLayoutParams) lp;
        } else {
            return newPageLayoutParams();
        }
    }

    /**
     * Attaches one position. A cached view is reattached as it is and removed from the cache so
     * that fillGrid does not recycle it. Otherwise a view is fetched, given its position data,
     * measured and placed on its page relative to scrollOffset. If fetching throws
     * NullPointerException it is retried once, and a second failure skips the item.
     */
    private void fillItem(RecyclerView.Recycler recycler, RecyclerView.State state, SparseArray<View> viewCache, int position, int leftOffset) {
        View view = viewCache.get(position);
        if (view == null) {
            // The item was not cached at the moment
            try {
                view = recycler.getViewForPosition(position);
                addView(view);
            } catch (NullPointerException e) {
                Crashlytics.log(Log.ERROR,logTag,"Failed to unscrap? "+e.getMessage());
                try {
                    view = recycler.getViewForPosition(position);
                    addView(view);
                }catch (NullPointerException e2){
                    Crashlytics.logException(e2);
                    return;
                }
            }
            int row = pageModel.rowOf(position);
            int col = pageModel.columnOf(position);

            if (!state.isPreLayout()) {
                // State aware layout. Do not update object's items until real layout request has arrived
                PageGridLayoutParams lp = getPageLayoutParams(view);
                lp.position = position;
                lp.row = row;
                lp.column = pageModel.columnAcrossPages(position);
            }

            measureChildWithMargins(view, 0, 0);

            int page = pageModel.pageOf(position);
            // Equals page * pageWidth + scrollOffset, written with Java's remainder, which keeps
            // the sign; page 2, pageWidth 1000 and scrollOffset -1500 give (2 - 1) * 1000 - 500 =
            // 500.
            int pageOffset = (page - (-scrollOffset / pageWidth)) * pageWidth + (scrollOffset % pageWidth);
            int left = leftOffset + pageOffset + leftMargin + col * itemWidth;

            // Vertical placement uses only the row and the cell height.
            int top = row * itemHeight;
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
        } else {
            attachView(view);
            viewCache.remove(position);
        }
    }

    /**
     * Integer height of one row inside the vertical padding.
     */
    public int getItemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / pageModel.getRows();
    }

    private PageGridLayoutParams getPageLayoutParams(View view) {
        return (PageGridLayoutParams) view.getLayoutParams();
    }

    /**
     * Pixels between the start of the given page and the left edge: 0 when aligned, negative once
     * scrolled past it toward the next page. Page 1 with scrollOffset -1300 and 1000 px of space
     * gives -300.
     */
    @Override
    public int getPageOffset(int page) throws NullPointerException {
        return scrollOffset + (page * getHorizontalSpace());
    }

    public void setLayoutAllItems(boolean layoutAllItems) {
        this.layoutAllItems = layoutAllItems;
    }


    /**
     * Grid data for each view; all three values stay -1 until a fillItem call outside pre-layout
     * sets them, and column holds the value from columnAcrossPages rather than from columnOf.
     */
    private class PageGridLayoutParams extends RecyclerView.LayoutParams {
        private int position = -1;
        private int column = -1;
        private int row = -1;

        public PageGridLayoutParams(int width, int height) {
            super(width, height);
        }

    }
    
    /**
     * Smooth scroller that aligns the target with the grid margins instead of the view edges and
     * takes twice the base time to decelerate.
     */
    private class LinearSmoothScroller extends android.support.v7.widget.LinearSmoothScroller {

        public LinearSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Items in a page's first column snap their left edge to the start; items in any other
         * column snap their right edge to the end.
         */
        @Override
        protected int getHorizontalSnapPreference() {
            return pageModel.columnOf(getTargetPosition()) == 0 ? SNAP_TO_START : SNAP_TO_END;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return super.calculateSpeedPerPixel(displayMetrics);
        }

        /**
         * The x value matches getPageOffset for the target's page and is positive when that page
         * lies to the right; a target on page 2 with scrollOffset -1000 and 1000 px of space gives
         * 1000.
         */
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            int targetOffset = pageModel.pageOf(targetPosition)*getHorizontalSpace();
            int lastOffset = scrollOffset;

            float speed = (targetOffset + lastOffset);

            return new PointF(speed,0);
        }

        /**
         * Returns the shift that puts the view's left edge at leftMargin, or its right edge at the
         * space minus rightMargin.
         */
        @Override
        public int calculateDxToMakeVisible(View view, int snapPreference) {
            if (snapPreference == SNAP_TO_START) {
                return leftMargin - view.getLeft();
            } else {
                return getHorizontalSpace() - rightMargin - view.getRight();
            }
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            return super.calculateTimeForScrolling(dx);
        }

        @Override
        protected int calculateTimeForDeceleration(int dx) {
            return 2*super.calculateTimeForDeceleration(dx);
        }
    }
}
