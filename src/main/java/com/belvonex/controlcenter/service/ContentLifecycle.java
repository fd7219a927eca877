package com.belvonex.controlcenter.service;

/**
 * Callbacks are paired: onContentShow fires once per shown period, and a second one cannot come
 * before the matching onContentHide.
 */
public interface ContentLifecycle {
    /**
     * Fired when the content view is shown (after getting attached).
     */
    void onContentShow();

    /**
     * Fired when the content view starts cleaning up.
     */
    void onContentHide();
}
