/*
 * Builds AppData from a Parcel through AppData's protected constructor, and allocates typed arrays
 * for Parcelable handling.
 */
package com.caldano.pagersnappyrecyclerview.recycler.adapter;

import android.os.Parcel;
import android.os.Parcelable;

final class AppDataCreator implements Parcelable.Creator<AppData> {
    AppDataCreator() {
    }

    @Override
    public AppData createFromParcel(Parcel parcel) {
        return new AppData(parcel);
    }

    @Override
    public AppData[] newArray(int size) {
        return new AppData[size];
    }
}
