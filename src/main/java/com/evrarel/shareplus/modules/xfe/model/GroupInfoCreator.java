/*
 * Rebuilds GroupInfo through its protected Parcel constructor, and allocates GroupInfo arrays of
 * the requested size.
 */
package com.evrarel.shareplus.modules.xfe.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory for GroupInfo.
 */
final class GroupInfoCreator implements Parcelable.Creator<GroupInfo> {

    @Override
    public GroupInfo createFromParcel(Parcel in) {

        return new GroupInfo(in);
    }

    @Override
    public GroupInfo[] newArray(int size) {

        return new GroupInfo[size];
    }
}
