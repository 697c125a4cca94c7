/*
 * Receiver-side waiting view: a background frame centered in this layout shows the current user's
 * avatar, and two ripples expand from behind it. The constructor reads the avatar size, queues
 * setupBgFrame to run after layout, then builds the subviews; setupSubviews starts the ripple
 * last, so the animation runs as soon as the view exists. Each ripple scales up sevenfold while
 * fading out over three seconds. The second ripple starts half a cycle later, so a new ring
 * appears every 1.5 s. Here setupBgFrame does nothing; subclasses can override it.
 */
package com.evrarel.shareplus.sections.xfe.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.utils.LayoutUtils;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class HotspotReceiveView extends FrameLayout {
    protected ImageView avatarView;
    protected int avatarSize;
    /**
     * Per-ripple animators, played together by rippleAnimator.
     */
    protected List rippleAnimators;
    protected AnimatorSet rippleAnimator;

    public HotspotReceiveView(Context context) {
        this(context, null);
    }

    public HotspotReceiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotspotReceiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = context.getResources();
        // Read before setupSubviews runs, because the ripple views created there are sized from
        // it.
        avatarSize = resources.getDimensionPixelSize(R.dimen.avatar_size_sth);
        LayoutUtils.runAfterLayout(this, new Runnable() {
            @Override
            public void run() {
                setupBgFrame();
            }
        });
        
        setupSubviews();
    }

    protected void setupBgFrame() {

    }

    /**
     * Builds one endless ripple: scale goes from 1 to 7 and alpha from 1 to 0, linearly, over 3000
     * ms, restarting each cycle. offsetDelay only delays the first start, so the offset between
     * ripples holds across repeats.
     */
    protected final ObjectAnimator createRippleAnimator(View rippleView, int offsetDelay) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("ScaleX", 1.0f, 7.0f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("ScaleY", 1.0f, 7.0f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rippleView, pvhScaleX, pvhScaleY, pvhAlpha);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setStartDelay(offsetDelay);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(3000);
        return animator;
    }

    /**
     * The ripple starts at the avatar size and is centered so it grows out from behind the avatar:
     * it goes first among the children, so the avatar draws over it.
     */
    protected View createRippleView() {
        ImageView rippleView = new ImageView(getContext());
        rippleView.setImageResource(R.drawable.bg_gradient_round);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.width = avatarSize;
        lp.height = avatarSize;
        lp.gravity = Gravity.CENTER;
        addView(rippleView, 0, lp);
        return rippleView;
    }

    /**
     * Each call adds two new ripple views at index 0 and a new animator set. index * 1500 staggers
     * them at 0 ms and 1500 ms, which is half of the 3000 ms cycle.
     */
    protected void setupRippleAnimator() {
        rippleAnimator = new AnimatorSet();
        rippleAnimators = new ArrayList<>();
        int count = 2;
        for (int index = 0; index < count; index++) {
            View rippleView = createRippleView();
            int offsetDelay = index * 1500;
            ObjectAnimator animator = createRippleAnimator(rippleView, offsetDelay);
            rippleAnimators.add(animator);
        }
        // Both animators start together, and their start delays give the offset.
        rippleAnimator.playTogether(rippleAnimators);
        rippleAnimator.start();
    }

    public void startRipple() {
        setupRippleAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ripples repeat forever, so they stop when the screen goes.
        rippleAnimator.cancel();
    }

    protected void setupSubviews() {
        // The background layout is inflated without a parent and added centered; the ripples added
        // later at index 0 sit below it.
        View bgFrameView = View.inflate(getContext(), R.layout.layout_hotspot_receive_bg, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(bgFrameView, lp);

        // The avatar ImageView belongs to the inflated background layout, so it is looked up
        // there.
        avatarView = (ImageView) bgFrameView.findViewById(R.id.imvUserAvatar);
        String avatarUrl = UserInfoHelper.getCurrentAvatarUrl();
        ImageHelper.displayPlainImage(avatarUrl, avatarView);

        // Called last, so the ripple views go in at index 0, under the background frame that was
        // just added.
        startRipple();
    }
}
