package com.evrarel.shareplus.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutUtils {
    /** Runs the action once, after the view's next layout. */
    public static void runAfterLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    /** Runs the action once the view has been laid out with a size. */
    public static void whenDisplayed(View view, Runnable action) {
        if (view == null) {
            return;
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.post(action);
            return;
        }
        runAfterLayout(view, action);
    }

    /** Measures an unattached view at its wanted size. */
    public static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
