/*
 * Rebuilds XfeSession objects through their Parcel constructor and allocates typed arrays for
 * them; XfeSession.CREATOR holds an instance.
 */
package com.evrarel.shareplus.modules.database.table;

import android.os.Parcel;
import android.os.Parcelable;

final class XfeSessionCreator implements Parcelable.Creator  {

    @Override
    public XfeSession createFromParcel(Parcel source) {
        return new XfeSession(source);
    }

    @Override
    public XfeSession[] newArray(int size) {
        return new XfeSession[size];
    }
}
