/*
 * Parcelable creator: RemovedExtras instances are rebuilt through their Parcel constructor, and
 * newArray gives a typed array of the asked size.
 */
package com.belvonex.controlcenter.service.notification;

import android.os.Parcel;
import android.os.Parcelable;

class RemovedExtrasCreator implements Parcelable.Creator<RemovedExtras> {

    @Override
    public RemovedExtras createFromParcel(Parcel in) {
        return new RemovedExtras(in);
    }

    @Override
    public RemovedExtras[] newArray(int size) {
        return new RemovedExtras[size];
    }
}
