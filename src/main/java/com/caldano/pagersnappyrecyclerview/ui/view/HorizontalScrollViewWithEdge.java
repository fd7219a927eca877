package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.caldano.pagersnappyrecyclerview.PositionListener;
import com.caldano.pagersnappyrecyclerview.recycler.PagingRecyclerView;
import com.caldano.pagersnappyrecyclerview.touch.SwipeGestureDetector;
import com.caldano.pagersnappyrecyclerview.touch.SwipeGestureListener;

/**
 * Two-page scroller, page 0 and page 1, that always settles at one end.
 */
public class HorizontalScrollViewWithEdge extends HorizontalScrollView implements SwipeGestureListener.onTouchEndedListener {

    public HorizontalScrollViewWithEdge(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnTouchListener(SwipeGestureListener.createTouchListener(getContext(), this));
        this.gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        //Disable the long press listener
        this.gestureDetector.setIsLongpressEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    private GestureDetectorCompat gestureDetector;
    /**
     * Field initializers run before the constructor body, so this is ready when the detector is
     * built.
     */
    SwipeGestureDetector gestureListener = new EdgeSwipeDetector(this);

    int currentPage = 0;

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Scrolls the view to the start/end depending on if the view surpasses the threshold
     * @return always true
     */
    @Override
    public boolean onScrollRelease() {
        //This is an implementation to snap the view between two settled scroll stops, start and end (0 and total pages - 1)
        //The view could be in a rest state between those two end states, immediately after touch events are released.
        //We want to settle the scroll state at either one of the two ends of the scroll
        //If the scroll position is past the threshold for its respective end, it will go to that total scroll end
        if (this.currentPage == 0) {
            // With width 900, page 0 moves to 1 past scrollX 300, and page 1 returns to 0 below
            // scrollX 600.
            if(getScrollX()>getWidth()/3){ //If it is dragged more than a third of the width, it is settled to that side
                scrollToPage(1);
            }else{
                scrollToPage(0);
            }
        } else {
            if(getScrollX()<getWidth()-(getWidth()/3)){
                scrollToPage(0);
            }else{
                scrollToPage(1);
            }
        }


        return true;
    }

    @Override
    public boolean onFlingLeft() {
        scrollToPage(1);
        return true;
    }

    @Override
    public boolean onFlingRight() {
        scrollToPage(0);
        return true;
    }

    @Override
    public boolean onRelease() {
        return onScrollRelease();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On page 1, only touches above edgeView's top reach the gesture detector; the rest go to
        // children. bindRecyclerAndEdge must come first.
        if(currentPage==1){
            if(ev.getY()<edgeView.getTop()){
                return gestureDetector.onTouchEvent(ev);
            }
            return false;
        }else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private OnScrollChangedListener scrollListener;

    public void setOnScrollChangedListener(OnScrollChangedListener scrollListener){
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // scrollListener must be set before the first scroll change, as it is called without a
        // null check.
        scrollListener.onScrollX(l);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    PositionListener pagingListener;

    public void setPagingListener(PositionListener pl) {
        this.pagingListener = pl;
    }

    public interface OnScrollChangedListener{
        void onScrollX(int l);
    }

    PagingRecyclerView pagingRecyclerView;
    private View edgeView;
    public void bindRecyclerAndEdge(PagingRecyclerView recyclerView, View edgeContainerView){
        this.pagingRecyclerView = recyclerView;
        this.edgeView = edgeContainerView;
    }

    Runnable pendingScroll;

    public void postPageSettle(int page){
        // Any non-zero page maps to page 1.
        int finalPageNumber = page == 0 ? 0 : 1;
        pendingScroll = new ScrollToPageRunnable(this, finalPageNumber);
        post(pendingScroll);
    }

    private void scrollPageBy(int newPage, boolean notifyListener) {
        int finalPageNumber = newPage == 0 ? 0 : 1;

        // Don't scroll back to page 0 while the recycler is past its first page
        if(pagingRecyclerView.getCurrentPage() > 0){
            if(finalPageNumber == 0){
                Log.e("HorizontalScrollView", "scrollPageBy: SHOULD NOT BE SCROLLING WHILE RECYCLER IS OVER 0" );
                return;
            }
        }

        // Posted, so the scroll starts on a later UI loop pass, not inside this call.
        post(new SmoothScrollToPageRunnable(this,finalPageNumber,notifyListener));
    }

    public void scrollToPage(int newPage) {
        scrollPageBy(newPage, true);
    }


    @Override
    public boolean onTap() {
        return false;
    }


}
