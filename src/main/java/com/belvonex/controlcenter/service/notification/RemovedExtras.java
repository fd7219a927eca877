/*
 * Carries the notification extras keys that disappeared between two versions, stored in a change
 * bundle so a bound row can clear them. The keys are written to a Parcel as a string list and
 * rebuilt into an ArraySet when read back, so duplicates collapse and their order carries no
 * meaning.
 */
package com.belvonex.controlcenter.service.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArraySet;

import java.util.ArrayList;
import java.util.Set;

public class RemovedExtras implements Parcelable {

    public RemovedExtras(Set<String> removedExtras) {
        this.extraKeys = removedExtras;
    }

    public Set<String> getExtraKeys() {
        return extraKeys;
    }

    private final Set<String> extraKeys;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(new ArrayList<>(extraKeys));
    }

    protected RemovedExtras(Parcel in) {
        ArrayList<String> tmp = in.createStringArrayList();
        this.extraKeys = new ArraySet<>(tmp);
    }

    public static final Creator<RemovedExtras> CREATOR = new RemovedExtrasCreator();
}
