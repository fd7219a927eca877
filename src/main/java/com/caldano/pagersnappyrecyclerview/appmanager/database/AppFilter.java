/*
 * Rules that decide where in a page an app goes. Each filter has a placement, BEFORE or AFTER, and
 * can link one further filter by AND or OR, so a chain of filters forms. matchesBefore and
 * matchesAfter call matches, which checks the linked filter first and then checks this filter's
 * own placement and matchesItem. ArrayListBuilder gathers the filters into the list that
 * AddAppDbBuilder walks.
 */
package com.caldano.pagersnappyrecyclerview.appmanager.database;

import android.content.Context;

import com.caldano.pagersnappyrecyclerview.appmanager.AppName;
import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;

import java.util.ArrayList;

public abstract class AppFilter {
    private final int placement;
    private int combineMode = COMBINATION.NONE;
    private AppFilter next;
    private boolean consumed = false;

    public final boolean matchesAfter(RecyclerGridParams page, int ndx, String packageName, String activityName) {
        return matches(PLACEMENT.AFTER, page, ndx, packageName, activityName);
    }

    public final boolean matchesBefore(RecyclerGridParams page, int ndx, String packageName, String activityName) {
        return matches(PLACEMENT.BEFORE, page, ndx, packageName, activityName);
    }

    abstract boolean matchesItem(RecyclerGridParams page, int ndx, String packageName, String activityName);

    @Override
    public String toString() {
        return placementPrefix() + getClass().getSimpleName() + chainSuffix();
    }

    private AppFilter(int placement) {
        this.placement = placement;
    }

    /**
     * The linked filter is tested with the same placement. Under AND a miss there returns false;
     * under OR a hit there returns true at once. Otherwise this filter must have the requested
     * placement and must match. Example: an AFTER filter OR-linked to a BEFORE filter answers
     * matchesBefore with true when the linked one matches.
     */
    private final boolean matches(int placement, RecyclerGridParams page, int ndx, String packageName, String activityName) {
        if (next != null) switch (combineMode) {
            case COMBINATION.AND:
               if (!next.matches(placement, page, ndx, packageName, activityName)) return false;
               break;
            case COMBINATION.OR:
                if (next.matches(placement, page, ndx, packageName, activityName)) return true;
                break;
        }
        return this.placement == placement && matchesItem(page, ndx, packageName, activityName);
    }

    final String chainSuffix() {
        // Recurses through next, so the text covers the rest of the chain after this filter.
        return next != null ? (combineMode == COMBINATION.AND ? " and " : " or ") + next.toString() : "";
    }

    final String placementPrefix() {
        return placement == PLACEMENT.BEFORE ? "Before " : "After ";
    }

    public boolean isConsumed() {
        return consumed;
    }

    /**
     * Walks to the last filter of the chain and attaches item there with mode, returning the
     * filter it attached to rather than the head.
     */
    private AppFilter chain(AppFilter item, int mode) {
        if (next != null) {
            return next.chain(item, mode);
        } else {
            next = item;
            this.combineMode = mode;
        }
        return this;
    }

    public static class ArrayListBuilder {

        private final ArrayList<AppFilter> filters = new ArrayList<>();
        private final Context context;
        /**
         * Combination mode for the next added filter; 0 makes that filter a new list entry instead
         * of a chain link.
         */
        private int pendingMode = 0;

        public ArrayListBuilder(Context context) {
            this.context = context;
        }

        public ArrayListBuilder addLabelResource(int res) {
            // The resource string is read as a package name, and the resulting filter is placed
            // AFTER.
            addName(AppName.ofPackage(context.getString(res)));
            return this;
        }

        public ArrayListBuilder addName(AppName name) {
            addFilter(new Name(PLACEMENT.AFTER, name));
            return this;
        }

        private ArrayListBuilder addFilter(AppFilter filter) {
            if (pendingMode == 0) {
                filters.add(filter);
            } else {
                // With a mode pending, the new filter extends the chain of the last list entry,
                // which must exist, and the mode resets to 0.
                final AppFilter last = filters.get(filters.size() - 1);
                last.chain(filter, pendingMode);
                pendingMode = 0;
            }
            return this;
        }

        public ArrayList<AppFilter> build() {
            // A mode that is still pending means a chain link was announced but its filter never
            // arrived.
            if (pendingMode != 0)
                throw new IllegalStateException("Decoration contract was set but no item was added?");
            return filters;
        }
    }

    public static class PLACEMENT {

        private static final int AFTER = 2;
        private static final int BEFORE = 1;
    }

    public static class COMBINATION {

        private static final int NONE = 0;
        private static final int AND = 1;
        private static final int OR = 2;
    }

    private static class Name extends AppFilter {
        private final AppName appName;

        @Override
        boolean matchesItem(RecyclerGridParams page, int ndx, String packageName, String activityName) {
            // Only the package is compared; the page, the index and the activity are ignored.
            return appName.matchesPackage(packageName);
        }

        private Name(int placement, AppName appName) {
            super(placement);
            this.appName = appName;
        }

        @Override
        public String toString() {
            return placementPrefix() + "Name (" + appName + ")" + chainSuffix();
        }
    }
}
