/*
 * Holds one launchable app entry for the icon grid, together with its view holder. AppData carries
 * package, activity, label, version and an optional icon source, and it round-trips through a
 * Parcel by way of AppDataCreator. AppDataStatic adds a key and a fixed position. AppViewHolder
 * binds the icon bitmap from the cache manager, the label, and a badge looked up by package name.
 * In edit mode it shows the uninstall button and follows the shared rotation.
 */
package com.caldano.pagersnappyrecyclerview.recycler.adapter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.appmanager.IconCacheManager;
import com.caldano.pagersnappyrecyclerview.appmanager.IconSource;
import com.caldano.pagersnappyrecyclerview.recycler.EditModeManager;
import com.caldano.pagersnappyrecyclerview.ui.view.BadgeDrawable;
import com.caldano.pagersnappyrecyclerview.ui.view.BitmapImageView;
import com.caldano.pagersnappyrecyclerview.ui.view.animation.IconPressCallbacks;
import com.tenstudio.launcher.R;

import java.io.File;

public class AppData extends IconData implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<AppData> CREATOR = new AppDataCreator();
    private final String packageName;
    private final String label;
    private final int versionCode;
    private final String activityName;
    private IconSource appInfo;

    protected AppData(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them: id, package, label,
        // version, activity, then icon source. Changing one side alone corrupts every later field.
        super(in.readLong());
        packageName = in.readString();
        label = in.readString();
        versionCode = in.readInt();
        activityName = in.readString();
        appInfo = in.readParcelable(IconSource.class.getClassLoader());
    }

    public String getActivityName() {
        return this.activityName;
    }

    public IconSource getAppInfo() {
        return this.appInfo;
    }

    public final String getFullPath() {
        // Joins the package and activity with the file separator, which is '/' on Android, so a.b
        // and a.b.Main give a.b/a.b.Main.
        return this.packageName + File.separator + this.activityName;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    @Override
    public String toString() {
        return "AppData: [" + this.packageName + " / " + this.activityName + " v." + this.versionCode + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getItemId());
        dest.writeString(this.packageName);
        dest.writeString(this.label);
        dest.writeInt(this.versionCode);
        dest.writeString(this.activityName);
        dest.writeParcelable(this.appInfo, 0);
    }

    @Override
    public boolean matchesName(String name) {
        // Compares only with the package name, so every activity of one package matches.
        return name.equals(this.packageName);
    }

    public AppData setAppInfo(IconSource appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public AppData(long idHash, String packageName, String label, int versionCode, String activityName) {
        super(idHash);
        this.packageName = packageName;
        this.label = label;
        this.versionCode = versionCode;
        this.activityName = activityName;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recyclerview_app;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class AppDataStatic extends AppData implements StaticData {
        private final long key;
        private final int position;

        public AppDataStatic(long idHash, long key, int position, String packageName, String label, int versionCode, String activityName) {
            super(idHash, packageName, label, versionCode, activityName);
            this.key = key;
            this.position = position;
        }

        @Override
        public long getKey() {
            return this.key;
        }

        @Override
        public int getPosition() {
            return this.position;
        }

        public AppDataStatic(long idHash, long key, int position, AppData appData) {
            super(idHash, appData.getPackageName(), appData.getLabel(), appData.getVersionCode(), appData.getActivityName());
            this.key = key;
            this.position = position;
            // The copy keeps the same IconSource reference as the source entry.
            this.setAppInfo(appData.appInfo);
        }
    }

    public static class AppViewHolder extends IconViewHolder<AppData> implements IconPressCallbacks.OnIconPressAnimationListener {
        final TextView badgeView;
        final BadgeDrawable badgeDrawable;
        final BitmapImageView iconImageView;
        final TextView labelView;
        final ImageView uninstallView;

        AppViewHolder(View view) {
            super(view);
            this.badgeView = view.findViewById(R.id.recyclerview_badge_gext);
            BadgeDrawable badgeDrawable = new BadgeDrawable();
            badgeDrawable.setStyle(1);
            this.badgeDrawable = badgeDrawable;
            this.badgeView.setBackground(this.badgeDrawable);
            this.iconImageView = view.findViewById(R.id.recyclerview_item_icon);
            this.applyEdgeMargins(this.iconImageView);
            this.labelView = view.findViewById(R.id.recyclerview_item_text);
            this.uninstallView = view.findViewById(R.id.recyclerview_item_uninstall);
            // Clicks and long clicks on the uninstall button go to the holder's own handlers, and
            // indexOf reports that button as index 0.
            this.iconImageView.setOnIconPressAnimationListener(this);
            this.uninstallView.setOnClickListener(this);
            this.uninstallView.setOnLongClickListener(this);
        }

        private void resetIcon() {
            this.uninstallView.setVisibility(View.GONE);
            this.iconImageView.setRotation(0.0f);
        }

        @Override
        int positionOf(View v) {
            return -1;
        }

        @Override
        int indexOf(View child) {
            if (child == this.uninstallView) {
                return 0;
            }
            return super.indexOf(child);
        }

        @Override
        void onDragStarted() {
            // A dragged icon loses its uninstall button and tilt, so it is carried upright.
            this.resetIcon();
        }

        @Override
        void onRecycled() {
            // Clears edit-mode leftovers before the holder is reused for another item.
            this.resetIcon();
        }


        @Override
        void bindData(AppData tag, int position) {
            IconCacheManager cacheManager = getAdapterManager();
            // Without a cache manager the previous bitmap stays in the view.
            if (null != cacheManager) {
                Bitmap icon = cacheManager.getIcon(tag, position);
                this.iconImageView.setImageBitmap(icon);
            }
            // While dragging, the label is cleared and removed from the layout, which leaves only
            // the icon.
            if (isDragging) {
                this.labelView.setText(null);
                this.labelView.setVisibility(View.GONE);
            } else {
                this.labelView.setText(tag.label);
                this.labelView.setVisibility(View.VISIBLE);
            }

            // When there is no badge map at all, the badge view keeps its previous visibility.
            if (this.adapter.appManager.getBadges() != null) {
                // StringBuilder turns a missing entry into the text "null", which hides the badge
                // just as an empty value does; any other value is shown as text.
                String badge = ((new StringBuilder()).append(this.adapter.appManager.getBadges().get(tag.getPackageName()))).toString();
                if (!badge.equals("null") && !badge.equals("")) {
                    this.badgeView.setText(badge);
                    this.badgeView.setVisibility(View.VISIBLE);
                } else {
                    this.badgeView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        void bindPayload(IconAdapterBase.UpdatePayload updatePayload, AppData tag) {
            // Payload updates replace only the icon bitmap; the label and badge stay as they were
            // bound.
            this.iconImageView.setImageBitmap(updatePayload.getIcon());
        }

        @Override
        void setEditMode(EditModeManager modeManager) {
            if (modeManager.isEditMode()) {
                this.uninstallView.setVisibility(View.VISIBLE);
                // Takes the current angle of the manager, so this icon wobbles in step with icons
                // that are already animating.
                this.setIconRotation(modeManager.getProgress());
            } else {
                this.uninstallView.setVisibility(View.GONE);
                // On-screen icons ease back to upright with a slight overshoot, while off-screen
                // ones drop any pending animation and reset at once.
                if (isOnScreen()) {
                    this.iconImageView.animate().rotation(0.0f).setInterpolator(new OvershootInterpolator(0.2f));
                } else {
                    this.iconImageView.animate().cancel();
                    this.iconImageView.setRotation(0.0f);
                }
            }
        }

        @Override
        void setIconRotation(float rotation) {
            // Holders that are off screen skip the per-frame rotation updates.
            if (isOnScreen()) {
                iconImageView.setRotation(rotation);
            }
        }

        @Override
        public void onIconReleased(View v) {
        }

        @Override
        public void onIconPressed(View v) {
        }
    }
}
