/*
 * Parcelable creator for IconSource: one leading type-name string decides which subtype is
 * rebuilt.
 */
package com.caldano.pagersnappyrecyclerview.appmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an IconSource back by the class name its writeToParcel wrote first
 */
final class IconSourceCreator implements Parcelable.Creator<IconSource> {

    @Override
    public IconSource createFromParcel(Parcel parcel) {
        // Each branch then reads what its subtype wrote: an int id, the pack's fields through its
        // Parcel constructor, or a URI string.
        String type = parcel.readString();
        if (IconSource.Resource.class.getSimpleName().equals(type))
            return IconSource.ofResource(parcel.readInt());
        if (IconSource.IconPack.class.getSimpleName().equals(type))
            return new IconSource.IconPack(parcel);
        if (IconSource.FileUri.class.getSimpleName().equals(type))
            return IconSource.ofFileUri(parcel.readString());
        // An unknown name returns null and leaves the rest of the parcel unread.
        return null;
    }

    @Override
    public IconSource[] newArray(int size) {
        return new IconSource[size];
    }
}
