/*
 * Parcelable pair of a type code and a content string. writeToParcel writes type and then content,
 * the Parcel constructor reads them back in that order, and QRCodeInfoCreator calls that
 * constructor.
 */
package com.evrarel.shareplus.modules.xfe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QRCodeInfo implements Parcelable {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_RECEIVE = 2;

    /**
     * Defaults to 0, which equals TYPE_NONE.
     */
    public int type;
    public String content = "";

    public QRCodeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(content);
    }

    protected QRCodeInfo(Parcel in) {
        type = in.readInt();
        // Must stay in the order writeToParcel uses.
        content = in.readString();
    }

    public static final Creator<QRCodeInfo> CREATOR = new QRCodeInfoCreator();

    @Override
    public String toString() {
        return "QRCodeInfo{" +
                "type=" + type +
                ", content='" + content + '\'' +
                '}';
    }
}
