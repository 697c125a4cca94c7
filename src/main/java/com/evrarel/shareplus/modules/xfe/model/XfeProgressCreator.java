/*
 * Rebuilds XfeProgress through its protected Parcel constructor, and allocates XfeProgress arrays
 * of the requested size.
 */
package com.evrarel.shareplus.modules.xfe.model;

import android.os.Parcel;
import android.os.Parcelable;

final class XfeProgressCreator implements Parcelable.Creator<XfeProgress> {
    @Override
    public XfeProgress createFromParcel(Parcel in) {

        return new XfeProgress(in);
    }

    @Override
    public XfeProgress[] newArray(int size) {

        return new XfeProgress[size];
    }
}
