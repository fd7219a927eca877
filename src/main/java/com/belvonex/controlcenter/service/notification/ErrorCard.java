/*
 * List row that shows an error message. Any two error cards count as the same item with unchanged
 * content, so a diff keeps the existing row and never rebinds it.
 */
package com.belvonex.controlcenter.service.notification;

import com.belvonex.controlcenter.LayoutIds;

class ErrorCard extends ListItem {
    final String message;

    ErrorCard(String message) {
        this.message = message;
    }

    @Override
    public int getViewType() {
        return LayoutIds.vh_notification_error;
    }

    @Override
    boolean isSameItem(ListItem other) {
        return other instanceof ErrorCard;
    }

    @Override
    boolean isSameContent(ListItem other) {
        return true;
    }
}
