/*
 * Rebuilds QRCodeInfo through its protected Parcel constructor, and allocates QRCodeInfo arrays of
 * the requested size.
 */
package com.evrarel.shareplus.modules.xfe.model;

import android.os.Parcel;
import android.os.Parcelable;

final class QRCodeInfoCreator implements Parcelable.Creator<QRCodeInfo> {

    @Override
    public QRCodeInfo createFromParcel(Parcel in) {

        return new QRCodeInfo(in);
    }

    @Override
    public QRCodeInfo[] newArray(int size) {

        return new QRCodeInfo[size];
    }
}
