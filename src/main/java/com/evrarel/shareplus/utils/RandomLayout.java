package com.evrarel.shareplus.utils;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Slots around a center for the scan view. */
public class RandomLayout {
    private static final int SLOT_COUNT = 8;
    private static final Random RANDOM = new Random();

    /** A value from min to bound - 1; draws below min are raised to min. */
    public static int randomInt(int min, int bound) {
        int result = RANDOM.nextInt(bound);
        return result > min ? result : min;
    }

    /**
     * Eight child-sized rects, 45 degrees apart, centred on the ring between the center circle
     * and the outer circle.
     */
    public static List<Rect> computeRects(Point center, int centerSize, int outerSize, int childWidth, int childHeight) {
        List<Rect> rects = new ArrayList<>();
        double radius = ((centerSize >> 1) + (outerSize >> 1)) / 2.0;
        for (int index = 0; index < SLOT_COUNT; index++) {
            double angle = Math.toRadians(index * 360.0 / SLOT_COUNT - 90);
            int x = center.x + (int) Math.round(radius * Math.cos(angle));
            int y = center.y + (int) Math.round(radius * Math.sin(angle));
            int left = x - childWidth / 2;
            int top = y - childHeight / 2;
            rects.add(new Rect(left, top, left + childWidth, top + childHeight));
        }
        return rects;
    }
}
