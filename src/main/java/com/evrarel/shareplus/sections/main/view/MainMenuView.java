/*
 * Side menu panel that inflates its item rows and reports taps as fixed indexes to one
 * OnNavItemSelectedListener. Only one of the Facebook and Google rows is shown, chosen by whether
 * the Google+ package is installed. The panel consumes every touch that reaches it.
 */
package com.evrarel.shareplus.sections.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.files.AppPackageUtil;

public class MainMenuView extends FrameLayout
        implements View.OnClickListener {

    private OnNavItemSelectedListener navListener;
    private View settingsItem;
    private View commentItem;
    private View shareItem;
    private View contactItem;
    private View facebookItem;
    private View googleItem;

    public MainMenuView(Context context) {
        super(context);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only this constructor, and the two-argument one that delegates to it, inflates the menu and
     * assigns the item views.
     */
    public MainMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupSubviews();
    }

    @Override
    public void onClick(View view) {
        // Taps before a listener is set are ignored.
        if (navListener == null) return;

        // Index mapping: settings 0, comment 1, share 2, contact 3, Facebook 4, Google 5.
        // Listeners depend on these numbers, so changing the order changes behaviour.
        if (view == settingsItem) {
            navListener.onItemSelected(0);
        }else if (view == commentItem) {
            navListener.onItemSelected(1);
        }else if (view == shareItem) {
            navListener.onItemSelected(2);
        }else if (view == contactItem) {
            navListener.onItemSelected(3);
        }else if (view == facebookItem) {
            navListener.onItemSelected(4);
        }else if (view == googleItem) {
            navListener.onItemSelected(5);
        }
    }

    /**
     * Returning true claims all touches on the panel's own area, so they do not fall through to
     * views behind the menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setOnNavItemSelectedListener(OnNavItemSelectedListener listener) {
        this.navListener = listener;
    }

    protected void setupSubviews() {
        View mainView = View.inflate(getContext(), R.layout.layout_main_menu, null);
        addView(mainView);

        settingsItem = mainView.findViewById(R.id.vgItemSettings);
        commentItem = mainView.findViewById(R.id.vgItemComment);
        shareItem = mainView.findViewById(R.id.vgItemShare);
        contactItem = mainView.findViewById(R.id.vgItemContact);
        facebookItem = mainView.findViewById(R.id.vgItemFacebook);
        googleItem = mainView.findViewById(R.id.vgItemGoogle);

        settingsItem.setOnClickListener(this);
        commentItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        contactItem.setOnClickListener(this);
        facebookItem.setOnClickListener(this);
        googleItem.setOnClickListener(this);

        // If the Google+ package is installed, the Google row replaces the Facebook row; otherwise
        // only the Facebook row is shown.
        boolean installed = AppPackageUtil.isInstalled(getContext(), "com.google.android.apps.plus");
        if (installed) {
            googleItem.setVisibility(VISIBLE);
            facebookItem.setVisibility(GONE);
        }else {
            googleItem.setVisibility(GONE);
            facebookItem.setVisibility(VISIBLE);
        }
    }
}
