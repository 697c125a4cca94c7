/*
 * Tracks one transfer's byte counts and speed under a uuid, and travels as a Parcelable through
 * XfeProgressCreator with its fields in a fixed order. Callers set readLen and lastReadLen;
 * getPercent and updateSpeed derive values from them and startTime.
 */
package com.evrarel.shareplus.modules.xfe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class XfeProgress implements Parcelable {

    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_CANCEL = 2;
    public static final int STATUS_FAILED = 3;

    public String uuid = "";
    public String name = "";
    public long totalLen;
    public long readLen;
    public long lastReadLen;
    public long startTime;
    public long speed;

    public XfeProgress(String uuid) {

        this.uuid = uuid;
    }

    /**
     * Only this constructor stamps startTime. With the uuid-only constructor startTime stays 0
     * until resetStartTime is called.
     */
    public XfeProgress(String uuid, long totalLen) {

        this.uuid = uuid;
        this.totalLen = totalLen;
        this.startTime = System.currentTimeMillis();
    }

    protected XfeProgress(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        totalLen = in.readLong();
        readLen = in.readLong();
        lastReadLen = in.readLong();
        startTime = in.readLong();
        speed = in.readLong();
    }

    /**
     * Truncates toward zero, for example readLen 512 of totalLen 2048 gives 25, and 1023 of 1024
     * gives 99.
     */
    public int getPercent() {

        if (totalLen == 0) {
            return 0;
        }

        return (int)(((double)readLen / (double)totalLen) * 100);
    }

    public void updateSpeed() {

        if (totalLen == 0) {
            speed = 0;
            return;
        }

        try {
            // The byte delta is measured from lastReadLen, while the time is measured from
            // startTime. For example, readLen 3000, lastReadLen 1000 and ms 500 give 2000 * 1000 /
            // 500 = 4000 units per second. This method changes neither lastReadLen nor startTime.
            long ms = System.currentTimeMillis() - startTime;
            // When ms is 0 the divide throws ArithmeticException and speed is set to 0.
            speed = (readLen - lastReadLen) * 1000 / ms;
        } catch (Exception e) {
            speed = 0;
        }
    }

    /**
     * Restarts the elapsed time that updateSpeed divides by.
     */
    public void resetStartTime() {

        startTime = System.currentTimeMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeLong(totalLen);
        dest.writeLong(readLen);
        dest.writeLong(lastReadLen);
        dest.writeLong(startTime);
        dest.writeLong(speed);
    }

    public static final Creator<XfeProgress> CREATOR = new XfeProgressCreator();

    @Override
    public String toString() {
        // Only uuid, totalLen and readLen appear in this text.
        return "XfeProgress{" +
                "uuid='" + uuid + '\'' +
                ", totalLen=" + totalLen +
                ", readLen=" + readLen +
                '}';
    }
}
