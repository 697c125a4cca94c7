/*
 * One tile of the received-files grid: a category of received files, the number of files in its
 * directory, and the label and icon it shows. Travels to FileBrowserActivity as the
 * "EXTRA_CATEGORY_ITEM" extra, whose type picks the browser adapter.
 */
package com.evrarel.shareplus.sections.logs.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.modules.store.model.DateGroup;

import java.util.ArrayList;

public class CategoryItem implements Parcelable {
    /**
     * 0 app, 1 image, 2 audio, 3 video, 4 file.
     */
    public int type;
    public String label = "";
    public int count;
    @DrawableRes
    public int iconRes;

    public CategoryItem(int type, String label, int count, @DrawableRes int iconRes) {
        this.type = type;
        this.label = label;
        this.count = count;
        this.iconRes = iconRes;
    }

    protected CategoryItem(Parcel in) {
        type = in.readInt();
        label = in.readString();
        count = in.readInt();
        iconRes = in.readInt();
    }

    /**
     * One item per received-files directory, in type order; each count is the number of entries
     * the browser for that type lists.
     */
    public static ArrayList<CategoryItem> buildCategories(Context context) {
        ArrayList<CategoryItem> items = new ArrayList<>();
        items.add(build(context, 0, R.string.category_app, AppConfig.apkDir, R.drawable.icon_category_app));
        items.add(build(context, 1, R.string.category_image, AppConfig.imageDir, R.drawable.icon_category_image));
        items.add(build(context, 2, R.string.category_audio, AppConfig.audioDir, R.drawable.icon_category_audio));
        items.add(build(context, 3, R.string.category_video, AppConfig.videoDir, R.drawable.icon_category_video));
        items.add(build(context, 4, R.string.category_file, AppConfig.otherDir, R.drawable.icon_category_file));
        return items;
    }

    private static CategoryItem build(Context context, int type, int labelRes, String dir, int iconRes) {
        int count = 0;
        for (DateGroup group : FileScanner.scanFolders(dir)) {
            count += group.files.size();
        }
        return new CategoryItem(type, context.getString(labelRes), count, iconRes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(label);
        dest.writeInt(count);
        dest.writeInt(iconRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
