/*
 * Fills the contacts tile with at most four starred contacts that have a phone number, in name
 * order. Without contacts permission the list stays empty.
 */
package com.belvonex.controlcenter.service.tiles;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.tiles.model.Contact;
import com.belvonex.controlcenter.settings.PermissionUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Favourite contacts tile: the first four starred contacts with a phone number
 */
public class ContactsItem extends TileController.Item<ArrayList<Contact>> {

    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    ContactsItem(Context context) {
        super(LayoutIds.vh_left_contacts);
        this.data = new ArrayList<>();
        if (PermissionUtils.hasContactsPermission(context)) {
            loadContacts(context);
        }
    }

    private void loadContacts(Context context) {
        // Each row is one phone number of a starred contact, sorted by display name.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION, ContactsContract.CommonDataKinds.Phone.STARRED + " = 1", null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return;
        }
        // One row per phone number: a contact with several numbers is taken once
        HashSet<Long> contactIds = new HashSet<>();
        try {
            // Stops reading once four contacts are taken, even if rows remain.
            while (data.size() < 4 && cursor.moveToNext()) {
                // The set's add returns false for a contact ID already seen, so a contact with two
                // numbers keeps only the first row read.
                if (contactIds.add(cursor.getLong(3))) {
                    data.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                }
            }
        } finally {
            cursor.close();
        }
    }
}
