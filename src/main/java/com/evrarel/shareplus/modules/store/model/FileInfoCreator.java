/*
 * Parcelable creator that turns a Parcel back into a FileInfo through FileInfo's Parcel
 * constructor and makes typed FileInfo arrays.
 */
package com.evrarel.shareplus.modules.store.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds FileInfo instances from a Parcel.
 */
final class FileInfoCreator implements Parcelable.Creator {

    @Override
    public FileInfo createFromParcel(Parcel source) {
        return new FileInfo(source);
    }

    @Override
    public FileInfo[] newArray(int size) {
        return new FileInfo[size];
    }
}
