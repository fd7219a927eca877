/*
 * Describes where an app's custom icon comes from, and can travel in a Parcel: a drawable resource
 * id of this app, a named drawable in another installed package, or an image file path. Each
 * subtype loads its Drawable on demand through loadDrawable. Each writes its simple class name
 * ahead of its fields, and equality compares those fields. Instances come from the ofResource,
 * ofIconPack and ofFileUri factories or from CREATOR.
 */
package com.caldano.pagersnappyrecyclerview.appmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class IconSource implements Parcelable
{
    public static final Creator<IconSource> CREATOR = new IconSourceCreator();

    public static final class Resource extends IconSource {
        private final int resId;

        private Resource(int resId) {
            this.resId = resId;
        }

        /**
         * Reads only the field, so the class-name tag must already have been consumed from the
         * parcel.
         */
        private Resource(Parcel in) {
            this.resId = in.readInt();
        }

        @Override
        public Drawable loadDrawable(Context ctx) {
            // An id that does not exist in ctx's resources throws rather than returning null.
            return android.support.v4.content.ContextCompat.getDrawable(ctx, resId);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The tag goes first and the fields follow in the order the Parcel constructor reads
            // them.
            parcel.writeString(Resource.class.getSimpleName());
            parcel.writeInt(resId);
        }

        @Override
        public boolean equals(Object o) 
        {
            return o instanceof Resource && this.resId == ((Resource) o).resId;
        }
    }

    public static final class IconPack extends IconSource {
        private final String packageName;
        private final String resourceName;

        private IconPack(String packageName, String resourceName) {
            this.packageName = packageName;
            this.resourceName = resourceName;
        }

        /**
         * Expects the parcel positioned after the tag, reading the package name and then the
         * resource name.
         */
        IconPack(Parcel in) {
            this.packageName = in.readString();
            this.resourceName = in.readString();
        }

        @Override
        public Drawable loadDrawable(Context ctx) {
            // The name is looked up as a drawable first, then as a mipmap. getIdentifier returns 0
            // when it finds nothing, so a name in neither, or a package that is not installed,
            // gives null.
            Drawable drawable = null;
            try {
                PackageManager pm = ctx.getPackageManager();
                Resources res = pm.getResourcesForApplication(packageName);
                int resId = res.getIdentifier(resourceName, "drawable", packageName);
                if(resId == 0){
                    resId = res.getIdentifier(resourceName, "mipmap", packageName);
                }
                if(resId != 0)
                    drawable = res.getDrawable(resId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) { 
            parcel.writeString(IconPack.class.getSimpleName());
            parcel.writeString(packageName);
            parcel.writeString(resourceName);
        }

        @Override
        public boolean equals(Object o) {
            if(!(o instanceof IconPack)) return false;
            IconPack that = (IconPack) o;
            return this.packageName.equals(that.packageName) && this.resourceName.equals(that.resourceName);
        }
    }

    public static final class FileUri extends IconSource {
        private final String path;

        private FileUri(String path) {
            this.path = path;
        }

        private FileUri(Parcel in) {
            this.path = in.readString();
        }

        @Override
        public Drawable loadDrawable(Context ctx) {
            // A missing or undecodable file gives null.
            return BitmapDrawable.createFromPath(path);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(FileUri.class.getSimpleName());
            parcel.writeString(path);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FileUri && path.equals(((FileUri)o).path);
        }
    }

    public static IconSource ofResource(int resId) {
        return new Resource(resId);
    }
    public static IconSource ofIconPack(String packageName, String resourceName) {
        return new IconPack(packageName, resourceName);
    }
    public static IconSource ofFileUri(String path) {
        return new FileUri(path);
    }

    @Override
    public int describeContents() {
        // No subtype writes file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * IconPack and FileUri may return null, and Resource throws for an unknown id, so callers must
     * handle a missing drawable.
     */
    public abstract Drawable loadDrawable(Context ctx);
}
