/*
 * Plain data row for ThumbInfoTable that pairs a source file's type and path with its cached
 * thumbnail path and a time; toString lists every field.
 */
package com.evrarel.shareplus.modules.database.table;

public class ThumbInfo {

    public int thumbId;
    public int type;
    public String filePath = "";
    public long time;
    public String thumbPath = "";

    @Override
    public String toString() {
        return "ThumbInfo{" +
            "thumbId=" + thumbId +
            ", type=" + type +
            ", time=" + time +
            ", filePath='" + filePath + '\'' +
            ", thumbPath='" + thumbPath + '\'' +
            '}';
    }
}
