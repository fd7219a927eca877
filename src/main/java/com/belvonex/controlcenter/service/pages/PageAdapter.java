/*
 * Supplies the panel's ViewPager with two pages: the left page at position 0 and the center page
 * at 1. Both are built once in the constructor and reused. instantiateItem adds the existing view
 * and returns it as its own key, and destroyItem removes it again. Show and hide go to the center
 * page first and then the left page; refresh goes to the left page first.
 */
package com.belvonex.controlcenter.service.pages;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.ContentLifecycle;
import com.belvonex.controlcenter.service.NotificationView;

public class PageAdapter extends PagerAdapter implements ContentLifecycle {
    private final CenterPage centerPage;
    private final LeftPage leftPage;
    private NotificationView panel;

    public PageAdapter(NotificationView controlCenterView) {
        this.panel = controlCenterView;
        this.centerPage = new CenterPage(controlCenterView);
        // The left page receives this adapter as well as the panel.
        this.leftPage = new LeftPage(this, controlCenterView);
    }

    @Override
    public int getCount() {
        // Fixed at two, so the pager only asks for positions 0 and 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the page object survives and is re-added by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        switch (position) {
            case 0:
                // Re-adding the shared instance relies on destroyItem having removed it, since a
                // view that already has a parent cannot be added again.
                container.addView(this.leftPage);
                return this.leftPage;
            case 1:
                container.addView(this.centerPage);
                return this.centerPage;
            // Reached only for positions other than 0 and 1, which a count of 2 does not produce.
            default:
                view = LayoutInflater.from(container.getContext()).inflate(LayoutIds.v_viewpager_center, container, false);
                break;
        }
        return view;
    }

    @Override
    public void onContentShow() {
        this.centerPage.onContentShow();
        this.leftPage.onContentShow();
    }

    @Override
    public void onContentHide() {
        this.centerPage.onContentHide();
        this.leftPage.onContentHide();
    }

    public CenterPage getCenterPage() {
        return this.centerPage;
    }

    public void refreshPages() {
        this.leftPage.onRefresh();
        this.centerPage.onRefresh();
    }
}
