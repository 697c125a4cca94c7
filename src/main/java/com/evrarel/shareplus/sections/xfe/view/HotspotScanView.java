/*
 * Sender-side radar view: a scan ring turns around the user's avatar, points blink now and then
 * along the sweep, and up to eight nearby hotspots sit in fixed slots around the center. The
 * constructor builds the background, the scan points and an item container, starts the rotation,
 * and records the center after the first layout. setWifiList returns early until the center is
 * known. After that, each call compares the new list with currentList, keeps shown hotspots in the
 * slots stored by SSID, gives new ones random free slots and removes hotspots no longer listed.
 */
package com.evrarel.shareplus.sections.xfe.view;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.utils.LayoutUtils;
import com.evrarel.shareplus.utils.RandomLayout;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.wifi.params.WifiParams;
import com.evrarel.shareplus.sections.xfe.grid.GridCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HotspotScanView extends FrameLayout implements View.OnClickListener {
    protected ImageView avatar;
    protected SelectionListener hotspotListener;
    protected ActionListener moreListener;
    protected ImageView bgFrame;
    protected ImageView scanRing;
    /**
     * Reusable scan point views; showScanPoint only uses one that is fully transparent.
     */
    protected List pointViews;
    /**
     * Center of this view in pixels, set after the first layout. It is null until then, which
     * makes setWifiList return early.
     */
    protected Point center;
    private static int POINT_COUNT = 2;
    protected int centerSize;
    protected int outerSize;
    protected int itemWidth;
    protected int itemHeight;

    /**
     * Number of slots. With eight or more hotspots, the last slot shows "more" instead of the
     * eighth hotspot.
     */
    private static int MAX_ITEMS = 8;
    /**
     * Marks the "more" view for findViewWithTag and is its key in assignedSlots.
     */
    protected static String MORE_TAG = "more";
    protected FrameLayout itemContainer;

    /**
     * Hotspots shown after the last setWifiList call. Each call removes the kept entries to find
     * the stale ones, then refills it.
     */
    protected ArrayList currentList;

    /**
     * GridCell held by each shown hotspot, keyed by SSID, plus the "more" slot under MORE_TAG.
     */
    protected Map assignedSlots;

    /**
     * Slot rectangles from RandomLayout.computeRects, filled on the first getSlotRect call and
     * reused after that.
     */
    protected List positions;

    protected ObjectAnimator scanAnimator;

    public HotspotScanView(Context context) {
        this(context, null, 0);
    }

    public HotspotScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotspotScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupData();
        setupSubviews();
        // Deferred until after layout, when getWidth and getHeight give the real size for the
        // center.
        LayoutUtils.runAfterLayout(this, new Runnable() {
            @Override
            public void run() {
                setupBgFrame();
            }
        });
    }

    /**
     * Inflates one hotspot item, adds it to the container and tags it with its WifiParams, so
     * onClick and findViewWithTag can find it. The first item created is measured to set itemWidth
     * and itemHeight, which size every slot.
     */
    protected View createItemView(WifiParams wifiInfo) {
        View itemView = View.inflate(getContext(), R.layout.layout_hotspot_scan_item, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemContainer.addView(itemView, lp);
        itemView.setTag(wifiInfo);
        itemView.setOnClickListener(this);
        ImageView avatarView = (ImageView) itemView.findViewById(R.id.rivAvatar);
        TextView nameView = (TextView) itemView.findViewById(R.id.txvName);
        nameView.setText(wifiInfo.name);
        String avatarUrl = UserInfoHelper.buildAvatarUrl(wifiInfo.avatar);
        ImageHelper.displayPlainImage(avatarUrl, avatarView);
        if(itemWidth == 0) {
            LayoutUtils.measure(itemView);
            itemWidth = itemView.getMeasuredWidth();
            itemHeight = itemView.getMeasuredHeight();
        }

        return itemView;
    }

    protected View createItemOrMore(WifiParams wifiInfo, boolean isMore) {
        if(isMore) {
            return createMoreView();
        }

        return createItemView(wifiInfo);
    }

    /**
     * Built like createItemView, but it carries MORE_TAG with a fixed label and icon, so onClick
     * sends taps on it to moreListener.
     */
    protected View createMoreView() {
        View itemView = View.inflate(getContext(), R.layout.layout_hotspot_scan_item, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemContainer.addView(itemView, lp);
        itemView.setTag(MORE_TAG);
        itemView.setOnClickListener(this);
        ImageView avatarView = (ImageView) itemView.findViewById(R.id.rivAvatar);
        TextView nameView = (TextView) itemView.findViewById(R.id.txvName);
        nameView.setText(R.string.sender_more);
        avatarView.setImageResource(R.drawable.icon_more);
        if(itemWidth == 0) {
            LayoutUtils.measure(itemView);
            itemWidth = itemView.getMeasuredWidth();
            itemHeight = itemView.getMeasuredHeight();
        }

        return itemView;
    }


    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    /**
     * Adds a centered point image that starts transparent; alpha 0 marks it as free for
     * showScanPoint.
     */
    protected View createScanPoint() {
        ImageView pointView = new ImageView(getContext());
        pointView.setImageResource(R.drawable.pic_scanning_point);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(pointView, lp);
        ViewCompat.setAlpha(pointView, 0);

        return pointView;
    }

    protected void setupData() {
        Resources resources = getResources();
        centerSize = resources.getDimensionPixelSize(R.dimen.hotspot_scan_center_size);
        outerSize = resources.getDimensionPixelSize(R.dimen.hotspot_scan_outer_size);
        currentList = new ArrayList();
        assignedSlots = new HashMap();
        positions = new ArrayList();
    }

    /**
     * Creates the points only once; later calls keep the existing list.
     */
    protected void setupPointView() {
        if(pointViews != null && pointViews.size() > 0) {
            return;
        }

        int pointCount = POINT_COUNT;
        pointViews = new ArrayList(pointCount);
        for(int index = 0; index < pointCount; index++) {
            View view = createScanPoint();
            pointViews.add(view);
        }
    }

    /**
     * Children are added in the order background, scan points, then item container, so hotspot
     * items draw over the ring and the points.
     */
    protected void setupSubviews() {
        View bgFrameView = View.inflate(getContext(), R.layout.layout_hotspot_scan_bg, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(bgFrameView, lp);

        avatar = (ImageView) bgFrameView.findViewById(R.id.imvUserAvatar);
        bgFrame = (ImageView) bgFrameView.findViewById(R.id.imvBgFrame);
        scanRing = (ImageView) bgFrameView.findViewById(R.id.imvScanView);
        setupPointView();
        startScanRotation();

        // The container fills this view, so item X and Y taken from slot bounds share the origin
        // used for center.
        itemContainer = new FrameLayout(getContext());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(itemContainer, lp);
        // Animates items as they are added to or removed from the container.
        LayoutTransition transition = new LayoutTransition();
        itemContainer.setLayoutTransition(transition);

        String avatarUrl = UserInfoHelper.getCurrentAvatarUrl();
        ImageHelper.displayPlainImage(avatarUrl, avatar);
    }

    protected void setupBgFrame() {
        // Shifting right by one halves the size: for example, a 720 by 1000 view gives center
        // (360, 500).
        center = new Point();
        center.x = getWidth() >> 1;
        center.y = getHeight() >> 1;
    }

    /**
     * Turns the ring through 360 degrees every 4000 ms, forever, after a 500 ms delay. On each
     * frame, a point may appear: the truncated angle / 90 must equal a segment from
     * RandomLayout.randomInt(0, 4), and then Math.random() must be below 0.1. For example, angle
     * 135 gives segment 1, so a point shows only when the drawn segment is also 1 and the 10%
     * chance passes.
     */
    public void startScanRotation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(scanRing, "rotation", 0, 360);
        animator.setDuration(4000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setStartDelay(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                int segment = (int) (angle / 90);
                int randomSegment = RandomLayout.randomInt(0, 4);
                if (segment != randomSegment) {
                    return;
                }

                double random = Math.random();
                if (random >= 0.1) {
                    return;
                }

                // isLeft is true only when the angle is an exact multiple of 3, such as 135.0. It
                // lets the second point be used when the first is still visible.
                if(angle % 3 == 0) {
                    showScanPoint(angle, true);
                } else {
                    showScanPoint(angle, false);
                }
            }
        });
        scanAnimator = animator;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ring turns forever, so it stops when the screen goes.
        scanAnimator.cancel();
    }

    /**
     * Relies on center, which setupBgFrame sets after layout. The point goes on a circle at angle
     * - 15 degrees, at twice the center radius plus a random offset. For example, centerSize 200
     * and outerSize 600 give centerRadius 100 and outerRadius 300. The offset is randomInt(25,
     * 66), so between 25 and 65, making the radius 225 to 265 and the scale radius / 300, about
     * 0.75 to 0.88.
     */
    protected void showScanPoint(float angle, boolean isLeft) {
        int centerRadius = centerSize >> 1;
        int outerRadius = outerSize >> 1;
        PointF pointCenter = new PointF();
        float scanPointRadius = randomInt(centerRadius / 4, (outerRadius - centerRadius) / 3);
        float radius = (centerRadius * 2) + scanPointRadius;

        float x = (float) (radius * Math.cos(Math.toRadians(angle - 15)));
        float y = (float) (radius * Math.sin(Math.toRadians(angle - 15)));

        pointCenter.x = x + center.x;
        pointCenter.y = y + center.y;
        View pointView;
        if(pointViews == null || pointViews.size() <= 0) {
            pointView = createScanPoint();
            pointViews.add(pointView);
        } else {
            // The first point is used unless it is still visible and isLeft is set; then the
            // second one is tried.
            pointView = (View) pointViews.get(0);
            if(pointView.getAlpha() != 0 && isLeft) {
                pointView = (View) pointViews.get(1);
            }
        }

        // If the chosen point is still fading, no new point is shown on this frame.
        if (pointView.getAlpha() != 0) {
            return;
        }

        float scale = radius / outerRadius;


        ViewCompat.setScaleX(pointView, scale);
        ViewCompat.setScaleY(pointView, scale);
        // setX and setY place the point's top-left corner at the computed position, not its
        // center.
        ViewCompat.setX(pointView, pointCenter.x);
        ViewCompat.setY(pointView, pointCenter.y);
        // Alpha goes 0, 1, 0.5, 0 over 1200 ms, so the point ends transparent and is free again.
        ObjectAnimator animator = ObjectAnimator.ofFloat(pointView, "alpha", 0, 1f, 0.5f, 0f);
        animator.setDuration(1200);
        animator.setInterpolator(new FastOutLinearInInterpolator());
        animator.start();
    }

    /**
     * Returns a value from min to bound - 1; draws below min are raised to min. bound must be
     * positive.
     */
    public int randomInt(int min, int bound) {
        Random random = new Random();
        int result = random.nextInt(bound);

        return result > min? result : min;
    }

    /**
     * Clicks do nothing until a hotspot listener is set. WifiParams tags go to hotspotListener;
     * String tags, which in this view only the "more" item carries, go to moreListener.
     */
    @Override
    public void onClick(View v) {
        if(hotspotListener == null) {
            return;
        }

        Object tag = v.getTag();
        if(tag == null) {
            return;
        }

        if(tag instanceof WifiParams) {
            WifiParams wifiParams = (WifiParams) tag;
            hotspotListener.onSelected(wifiParams);
        }

        if(tag instanceof String) {
            moreListener.onAction();
        }
    }

    public void setOnHotspotClickListener(SelectionListener hotspotListener) {
        this.hotspotListener = hotspotListener;
    }

    public void setOnMoreHotSportClickListener(ActionListener listener) {
        this.moreListener = listener;
    }

    /**
     * A null or empty list removes every item view. Otherwise the first pass marks the slots of
     * hotspots already placed, the second places each of the first eight entries (the eighth as
     * "more" when there are eight or more), and the last pass removes views of entries no longer
     * listed.
     */
    public void setWifiList(ArrayList<WifiParams> ssidList) {
        if(center == null) {
            return;
        }

        if(ssidList == null || ssidList.isEmpty()) {
            itemContainer.removeAllViews();
            return;
        }

        int count;
        // One flag per slot, where 1 means kept for a hotspot already on screen; freeSlots starts
        // as 0 to 7.
        int[] takenSlots = new int[] {0, 0, 0, 0, 0, 0, 0, 0};
        List<Integer> freeSlots = new ArrayList<>();
        count = Math.min(MAX_ITEMS, ssidList.size());
        for(int index = 0; index < takenSlots.length; index++) {
            freeSlots.add(index);
        }

        for(int index = 0; index < count; index++) {
            // Index 7 is reserved for "more", so its slot is never kept for a hotspot. A "more" item
            // already shown stays, and so its slot is taken.
            if(index == MAX_ITEMS - 1) {
                GridCell more = (GridCell) assignedSlots.get(MORE_TAG);
                if(more != null && itemContainer.findViewWithTag(MORE_TAG) != null) {
                    takenSlots[more.index] = 1;
                    freeSlots.remove((Integer) more.index);
                }
                break;
            }

            WifiParams wifiParams = ssidList.get(index);
            // A hotspot without a stored slot is new and gets one in the second pass.
            GridCell cell = (GridCell) assignedSlots.get(wifiParams.ssid);
            if(cell == null) {
                continue;
            }

            int slot = cell.index;
            // If an earlier entry already holds this slot, this entry's stored slot is dropped.
            if(takenSlots[slot] == 1) {
                assignedSlots.remove(wifiParams.ssid);
                continue;
            }

            takenSlots[slot] = 1;
            freeSlots.remove((Integer) slot);
        }

        // Shuffling makes new hotspots land in random free slots: with kept hotspots in slots 1, 4
        // and 6, the other five slots come in random order.
        Collections.shuffle(freeSlots);
        // With fewer than eight hotspots there is no "more" item.
        if(ssidList.size() < MAX_ITEMS) {
            View view = itemContainer.findViewWithTag(MORE_TAG);
            if(view != null) {
                itemContainer.removeView(view);
            }
        }

        for(int index = 0; index < ssidList.size(); index++) {
            if(index >= MAX_ITEMS) {
                break;
            }

            WifiParams wifiParams = ssidList.get(index);
            boolean isMore = false;
            // The eighth entry becomes "more"; an existing "more" view is left as it is.
            if(index == MAX_ITEMS - 1) {
                View view = itemContainer.findViewWithTag(MORE_TAG);
                if(view != null) {
                    continue;
                }
                isMore = true;
            }

            // Removing retained entries from currentList leaves only the stale ones, which the
            // loop below removes. An entry that becomes "more" is stale too: its view goes.
            if(!isMore && currentList.remove(wifiParams)) {
                View view = itemContainer.findViewWithTag(wifiParams);
                if(view != null) {
                    continue;
                }

                GridCell cell = (GridCell) assignedSlots.get(wifiParams.ssid);
                // A kept entry whose view is gone but whose slot is still marked taken is
                // recreated in that same slot.
                if (cell != null && takenSlots[cell.index] == 1) {
                    view = createItemView(wifiParams);
                    ViewCompat.setX(view, cell.bounds.left);
                    ViewCompat.setY(view, cell.bounds.top);
                    continue;
                }


            }

            // A new entry takes the first free slot; with none left, it is not shown.
            if(freeSlots.size() > 0) {
                int indexToAssign = freeSlots.remove(0);
                GridCell cell = new GridCell(indexToAssign);
                View item = createItemOrMore(wifiParams, isMore);
                // Called after createItemOrMore, so itemWidth and itemHeight are already measured
                // when the slot rects are first computed.
                cell.bounds = getSlotRect(indexToAssign, itemWidth, itemHeight);
                ViewCompat.setX(item, cell.bounds.left);
                ViewCompat.setY(item, cell.bounds.top);

                assignedSlots.put(isMore ? MORE_TAG : wifiParams.ssid, cell);
            }
        }

        // Whatever remains in currentList is no longer listed, so its view and its slot are removed.
        for(WifiParams wifiParams : (ArrayList<WifiParams>) currentList) {
            assignedSlots.remove(wifiParams.ssid);
            View staleView = itemContainer.findViewWithTag(wifiParams);
            if (staleView == null) {
                continue;
            }

            itemContainer.removeView(staleView);
        }

        // currentList becomes the new list, so the next call compares against it.
        currentList.clear();
        currentList.addAll(ssidList);
    }

    /**
     * The rects are computed from the item size of the first call; sizes passed later are ignored.
     */
    protected Rect getSlotRect(int index, int childWidth, int childHeight) {
        // reuse the slot rects once they are computed
        if(positions != null && positions.size() > 0 ) {
            return (Rect) positions.get(index);
        }

        // compute the slot rects around the center
        positions = RandomLayout.computeRects(center, centerSize, outerSize, childWidth, childHeight);
        return (Rect) positions.get(index);
    }
}
