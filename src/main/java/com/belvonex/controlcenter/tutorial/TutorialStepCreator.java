/*
 * Parcelable creator for TutorialStep: rebuilds a step from a parcel through its protected
 * constructor and allocates typed arrays.
 */
package com.belvonex.controlcenter.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

final class TutorialStepCreator implements Parcelable.Creator<TutorialStep> {

	@Override
	public TutorialStep createFromParcel(Parcel in) {
		return new TutorialStep(in);
	}

	@Override
	public TutorialStep[] newArray(int size) {
		return new TutorialStep[size];
	}

}
