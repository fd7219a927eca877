/*
 * Identifies an app by a package name plus an optional activity name, held in the two slots of a
 * support-library Pair, so equality and hashing follow both strings. Lookups through isInMap,
 * isInCollection and getFromMap first try the exact pair. When an activity is set, they fall back
 * to the package-only key, so an entry keyed by package alone matches every activity of that
 * package. Factories build names from ResolveInfo, AppData or plain strings. The nested builders
 * fill lists or maps, and MapBuilder skips empty names.
 */
package com.caldano.pagersnappyrecyclerview.appmanager;

import android.support.v4.util.Pair;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class holds a tuple of a package and an (optional) activity name.
 */
public final class AppName extends Pair<String, String>
{
    /**
     * Both parts are null. It is returned for a null ResolveInfo and is reported by isEmpty.
     */
    static final AppName EMPTY = new AppName(null, null);

    private AppName(String packageName, String activityName) {
        super(packageName, activityName);
    }

    public static AppName of(String packageName, String activityName) {
        return new AppName(packageName, activityName);
    }

    /* Returns this AppName unchanged; the given label is ignored */
    public AppName withActivity(String activityName) {
        return this;
    }

    public final String getPackageName() {
        return first;
    }

    /* Tests to see if this AppName has the same package name */
    public boolean matchesPackage(String packageName) {
        return Objects.equals(first, packageName);
    }

    @Override
    public String toString() {
        return "AppName{" + first + " " + second + "}";
    }

    /**
     * Keeps the activity name, and a null info gives EMPTY.
     */
    public static AppName fromResolveInfo(ResolveInfo info) {
        return fromResolveInfoFlag(info, true);
    }

    /* Creates an AppName from a package name with no activity */
    public static AppName ofPackage(String pkgName) {
        return new AppName(pkgName, null);
    }

    /**
     * With includeActivity false the result is the same package-only key that ofPackage gives, so
     * it can hit package-level entries. A non-null info must carry activityInfo.
     */
    public static AppName fromResolveInfoFlag(ResolveInfo info, boolean includeActivity) {
        if(info == null)
            return EMPTY;
        return new AppName(info.activityInfo.packageName, includeActivity ? info.activityInfo.name : null);
    }

    public boolean isInMap(Map<AppName, ?> map) {
        // For (p, a) the map is asked for (p, a) and then (p, null). For a package-only name the
        // second test is skipped, since it would repeat the first.
        return map.containsKey(this) || (second != null && map.containsKey(ofPackage(first)));
    }

    public static AppName fromAppItem(AppData item) {
        return new AppName(item.getPackageName(), item.getActivityName());
    }

    public boolean isInCollection(Collection<AppName> collection) {
        return collection.contains(this) || (second != null && collection.contains(ofPackage(first)));
    }

    public <T> T getFromMap(Map<AppName, T> map) {
        // A key that maps to null is treated as absent, so the package-only key is tried next.
        T item = map.get(this);
        if(item == null && second != null)
            item = map.get(ofPackage(first));
        return item;
    }

    public boolean isEmpty() {
        // Only a name with both parts null counts as empty. A name that has just an activity is
        // not empty.
        return first == null && second == null;
    }

    /**
     * addResource reads a package name from a string resource, so context must stay usable while
     * building.
     */
    abstract static class CollectionBuilder<T extends Collection<?>> {
        final Context context;
        private CollectionBuilder(Context context) {
            this.context = context;
        }
        abstract CollectionBuilder<T> add(AppName name);
        CollectionBuilder<T> addResource(int resId) {
            add(ofPackage(context.getString(resId)));
            return this;
        }
        abstract T build();
    }

    static class ArrayListBuilder extends CollectionBuilder<ArrayList<AppName>> {
        private final ArrayList<AppName> items = new ArrayList<>();
        protected ArrayListBuilder(Context context) {
            super(context);
        }
        @Override
        CollectionBuilder add(AppName name) {
            addItem(name);
            return this;
        }
        ArrayListBuilder addItem(AppName name) {
            items.add(name);
            return this;
        }
        @Override
        ArrayList<AppName> build() {
            // Returns the internal list itself, so later adds through this builder also appear in
            // it.
            return items;
        }
    }

    abstract static class MapBuilder<T> {
        final Context context;
        /**
         * Filled by the methods below. addKey and addKeys give a new key a value from createValue,
         * while put and the addResource methods overwrite any existing value.
         */
        final HashMap<AppName, T> entries = new HashMap<>();
        protected MapBuilder(Context context) {
            this.context = context;
        }
        MapBuilder<T> addName(String packageName) {
            addKey(ofPackage(packageName));
            return this;
        }

        MapBuilder<T> addResourceName(int resourceId) {
            addKey(ofPackage(context.getString(resourceId)));
            return this;
        }

        MapBuilder<T> addKey(AppName name) {
            // Checking for the key first keeps createValue from running on duplicates, so a
            // counter in a subclass is not consumed by them.
            if(!name.isEmpty() && !entries.containsKey(name))
                entries.put(name, createValue());
            return this;
        }

        MapBuilder<T> addResource(int resourceId, T value) {
            put(ofPackage(context.getString(resourceId)), value);
            return this;
        }

        MapBuilder<T> addResourcePair(int pkgId, int actId, T value) {
            put(AppName.of(context.getString(pkgId), context.getString(actId)), value);
            return this;
        }

        MapBuilder<T> put(AppName name, T value) {
            if(!name.isEmpty())
                entries.put(name, value);
            return this;
        }

        MapBuilder<T> addKeys(List<AppName> defaultEntries)
        {
            for(AppName entry : defaultEntries)
                if(!entry.isEmpty())
                    addKey(entry);
            return this;
        }

        abstract T createValue();

        HashMap<AppName, T> getMap() {
            // Returns the live map, not a copy.
            return entries;
        }

        static class IntegerValues extends MapBuilder<Integer> {
            int counter = 0;

            IntegerValues(Context context) {
                super(context);
            }

            @Override
            Integer createValue() {
                // Post-increment: the first new key gets 0, the next 1, and so on, so values
                // follow the order in which keys were first added.
                return counter++;
            }
        }
    }
}
