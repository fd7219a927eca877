/*
 * Lets a list of WallpaperData travel in a Parcel: writeToParcel writes it as a typed list, and
 * the Parcel constructor reads it back into a new ArrayList with WallpaperData's creator, so both
 * sides must keep that single-list layout.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDataWrapper implements Parcelable {
    private final List<WallpaperData> list;

    public WallpaperDataWrapper(List<WallpaperData> list) {
        // Keeps the caller's list itself, so getList returns that same list and later changes to
        // it show through.
        this.list = list;
    }

    protected WallpaperDataWrapper(Parcel in) {
        list = new ArrayList<>();
        in.readTypedList(list, WallpaperData.CREATOR);
    }

    public List<WallpaperData> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    public static final Parcelable.Creator<WallpaperDataWrapper> CREATOR
            = new Parcelable.Creator<WallpaperDataWrapper>() {
        public WallpaperDataWrapper createFromParcel(Parcel in) {
            return new WallpaperDataWrapper(in);
        }

        public WallpaperDataWrapper[] newArray(int size) {
            return new WallpaperDataWrapper[size];
        }
    };
}
