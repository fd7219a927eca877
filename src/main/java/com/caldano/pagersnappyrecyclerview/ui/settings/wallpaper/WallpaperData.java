/*
 * A Parcelable record of a wallpaper's name and three URLs, letting wallpaper lists travel between
 * activities inside an Intent. writeToParcel and the Parcel constructor handle the four strings in
 * the same order: name, url, burl, turl.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

public class WallpaperData implements Parcelable {
    String name;
    String url;
    String burl;
    String turl;

    public WallpaperData(String name, String url, String burl, String turl, String premiumTier) {
        this.name = name;
        this.url = url;
        this.burl = burl;
        this.turl = turl;
    }

    public String getBurl() {
        return burl;
    }

    public String getName() {
        return name;
    }

    public String getTurl() {
        return turl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor; changing one without the
        // other would shift values into the wrong fields.
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(burl);
        dest.writeString(turl);
    }

    /**
     * Android finds the unparceling factory through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<WallpaperData> CREATOR
            = new Parcelable.Creator<WallpaperData>() {
        public WallpaperData createFromParcel(Parcel in) {
            return new WallpaperData(in);
        }

        public WallpaperData[] newArray(int size) {
            return new WallpaperData[size];
        }
    };

    /**
     * Reads the strings in exactly the order writeToParcel wrote them.
     */
    protected WallpaperData(Parcel p) {
        name = p.readString();
        url = p.readString();
        burl = p.readString();
        turl = p.readString();
    }
}
