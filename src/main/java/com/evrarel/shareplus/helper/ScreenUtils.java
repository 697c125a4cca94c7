/*
 * Reads the display width in pixels, from a given Context or from the application context.
 */
package com.evrarel.shareplus.helper;

import android.content.Context;

import com.evrarel.shareplus.application.BasicApplication;

public class ScreenUtils {
    /**
     * Works only after BasicApplication.onCreate has run, since getInstance is null before that.
     */
    public static int getScreenWidth() {
        return getScreenWidth(BasicApplication.getInstance().getAppContext());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
