package com.evrarel.shareplus.modules.xfe.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory for GroupInfo; groupId and avatar are not restored through it.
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
