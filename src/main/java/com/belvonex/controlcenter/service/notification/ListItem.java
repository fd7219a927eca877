/*
 * Base for rows in the notification list; the defaults report items as different and give no
 * change payload.
 */
package com.belvonex.controlcenter.service.notification;

import android.os.Bundle;

abstract class ListItem {

    public abstract int getViewType();

    Bundle createChangeBundle(ListItem other) { return null; }

    boolean isSameContent(ListItem other) { return false; }

    boolean isSameItem(ListItem other) { return false; }

}
