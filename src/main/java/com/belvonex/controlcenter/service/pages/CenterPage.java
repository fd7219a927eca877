/*
 * A page of the panel's ViewPager holding a vertical list of notifications. It inflates its layout
 * into itself and attaches a NotificationsAdapter, built from the panel, to the list. Content show
 * and hide connect and disconnect that adapter. As a page change listener it collapses the
 * expanded item while the pager is near the left page. Any scroll of its list asks the panel's
 * swipe controller for page 1.
 */
package com.belvonex.controlcenter.service.pages;

import com.tenstudio.launcher.R;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.ContentLifecycle;
import com.belvonex.controlcenter.service.NotificationView;
import com.belvonex.controlcenter.service.notification.NotificationsAdapter;
import com.belvonex.controlcenter.service.notification.SwipeViewHolder;

public class CenterPage extends FrameLayout implements ViewPager.OnPageChangeListener, ContentLifecycle {
    /**
     * Created once in initRecycler and kept for the page's lifetime; show and hide only toggle its
     * connection.
     */
    private NotificationsAdapter adapter;
    /**
     * Package-private so CenterScrollListener can reach the panel's swipe controller.
     */
    NotificationView panel;
    private RecyclerView recycler;

    public CenterPage(NotificationView panel) {
        super(panel.getContext());
        this.panel = panel;
        // Must run after panel is assigned, because initRecycler passes panel to the adapter
        // constructor.
        initLayout();
        setClipChildren(false);
    }

    private void initLayout() {
        // Passing this as the root attaches the inflated children directly, so findViewById in
        // initRecycler finds the list at once.
        inflate(getContext(), LayoutIds.v_viewpager_center, this);
        initRecycler();
    }

    private void initRecycler() {
        this.recycler = findViewById(R.id.notificationRecycler);
        this.recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter = new NotificationsAdapter(this.panel);
        this.recycler.setAdapter(this.adapter);
        this.recycler.addOnScrollListener(new CenterScrollListener(this));
    }

    @Override
    public void onContentHide() {
        this.adapter.disconnect();
        // Uses the two-argument overload with false, unlike the one-argument call in
        // onPageScrolled.
        this.adapter.setExpanded((SwipeViewHolder) null, false);
    }

    public void onRefresh() {
        this.adapter.removeAdCard();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every time the page is attached to a window, the list returns to its first item.
        this.recycler.scrollToPosition(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Collapse the expanded notification once the left page is mostly in view
        if (position == 0 && positionOffset < 0.75f) {
            // With position 0, an offset of 0.7 collapses the item and 0.8 does not. Nothing is
            // collapsed while position is 1.
            this.adapter.setExpanded((SwipeViewHolder) null);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onContentShow() {
        this.adapter.connect();
    }
}
