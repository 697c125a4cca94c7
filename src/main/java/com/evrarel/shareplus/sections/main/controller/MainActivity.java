/*
 * The launcher: the file-pick pages (images, videos, apps, audio, folders) with the picked files
 * counted in FilePickDetailView, the side menu, and the entries to send, receive, history,
 * profile, group and QR scan. Files shared from other apps arrive here through
 * ReceiveShareActivity and go on to the sender screen.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.helper.AppConfig;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.common.listener.OnFilePickChangeListener;
import com.evrarel.shareplus.sections.common.view.FilePickDetailView;
import com.evrarel.shareplus.sections.common.view.FilePickerView;
import com.evrarel.shareplus.sections.group.controller.GroupCreateActivity;
import com.evrarel.shareplus.sections.group.controller.GroupProfileActivity;
import com.evrarel.shareplus.sections.logs.controller.XfeLoggerActivity;
import com.evrarel.shareplus.sections.main.view.MainMenuView;
import com.evrarel.shareplus.sections.main.view.OnNavItemSelectedListener;
import com.evrarel.shareplus.sections.settings.controller.SettingsActivity;
import com.evrarel.shareplus.sections.settings.updatehistory.UpdateHistoryDialog;
import com.evrarel.shareplus.sections.xfe.controller.ReceiverActivity;
import com.evrarel.shareplus.sections.xfe.controller.SenderActivity;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, OnNavItemSelectedListener, OnFilePickChangeListener {

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private FilePickDetailView pickDetailView;
    /**
     * One list shared by every page: the adapters add and remove the picked files in it.
     */
    private final ArrayList<FileInfo> pickedFiles = new ArrayList<>();
    /**
     * One page per tab, built only when storage permission is granted; a null first entry means
     * the pages do not exist yet.
     */
    private final FilePickerView[] pages = new FilePickerView[5];
    /**
     * Request codes: the scanner app's answer, then QRCodeResultActivity's.
     */
    private static final int CODE_SCAN = 8001;
    /**
     * Both results come back through onActivityResult, which tells them apart by these codes.
     */
    private static final int CODE_QRCODE_RESULT = 8002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pickDetailView = (FilePickDetailView) findViewById(R.id.pickDetailView);
        ((MainMenuView) findViewById(R.id.mainMenuView)).setOnNavItemSelectedListener(this);

        // Every button here is handled by onClick, keyed by view id.
        int[] buttons = {R.id.btnMenu, R.id.btnProfile, R.id.btnHistory, R.id.btnGroup, R.id.btnScan, R.id.btnSend, R.id.btnReceive};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        // The pager gets no adapter until onStoragePermissionGranted runs, so the tabs stay empty
        // until then.
        checkStoragePermission();
        // A share that launched the activity is handled here; onNewIntent handles one that arrives
        // while it already exists.
        handleShareIntent(getIntent());
        showUpdateHistoryOnce();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleShareIntent(intent);
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        // Later grants keep the existing pages, and the picks held in the shared list, rather than
        // building them again.
        if (pages[0] != null) return;

        for (int i = 0; i < pages.length; i++) {
            pages[i] = new FilePickerView(this);
            // The index chooses the page's kind (images, videos, apps, audio, folders), and all
            // five pages write to the same pickedFiles list.
            pages[i].setup(i, pickedFiles);
            pages[i].setOnFilePickChangeListener(this);
        }
        final String[] titles = getResources().getStringArray(R.array.main_page_titles);
        // With the limit equal to the page count, no page is ever destroyed. Each page is a single
        // view that instantiateItem adds back on every call.
        viewPager.setOffscreenPageLimit(pages.length);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title array must hold at least five entries, one per page.
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public void onFilePickChanged(boolean isPicked, FileInfo fileInfo) {
        // The counts are recomputed from the whole shared list, which the pages have already
        // updated.
        pickDetailView.updateCounts(pickedFiles);
    }

    @Override
    public void onItemSelected(int index) {
        // The drawer closes whatever the choice, including an index with no case below.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (index) {
            case 0:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 1:
                ActivityLauncher.openMarketPage(this);
                break;
            case 2:
                ActivityLauncher.shareText(this, getString(R.string.main_share_app_title),
                        getString(R.string.main_share_app_text, getPackageName()));
                break;
            case 3:
                ActivityLauncher.sendFeedbackEmail(this, null);
                break;
            case 4:
                ActivityLauncher.openFacebookPage(this);
                break;
            case 5:
                ActivityLauncher.openGooglePlusPage(this);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMenu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.btnProfile:
                startActivity(new Intent(this, UserProfileActivity.class));
                break;
            case R.id.btnHistory:
                startActivity(new Intent(this, XfeLoggerActivity.class));
                break;
            case R.id.btnSend:
                // The current picks are passed as they stand, even when none are picked.
                startActivity(new Intent(this, SenderActivity.class).putParcelableArrayListExtra("EXTRA_FILE_LIST", pickedFiles));
                break;
            case R.id.btnReceive:
                startActivity(new Intent(this, ReceiverActivity.class));
                break;
            case R.id.btnGroup:
                // A member goes to the group profile with the picks; otherwise a new group is
                // created, without them.
                if (GroupManager.getInstance().isInGroup()) {
                    startActivity(new Intent(this, GroupProfileActivity.class).putParcelableArrayListExtra("EXTRA_FILE_LIST", pickedFiles));
                } else {
                    startActivity(new Intent(this, GroupCreateActivity.class));
                }
                break;
            case R.id.btnScan:
                try {
                    // The scan is done by an external scanner app, started by its action; with no
                    // such app installed, a toast is shown instead.
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), CODE_SCAN);
                } catch (ActivityNotFoundException e) {
                    showDefToast(R.string.scan_no_app);
                }
                break;
        }
    }

    /**
     * A scanner app's text goes to QRCodeResultActivity, which answers with the screen to open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored for both request codes.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == CODE_SCAN) {
            // The scanned text in SCAN_RESULT is handed on as EXTRA_TEXT for QRCodeResultActivity
            // to parse.
            startActivityForResult(new Intent(this, QRCodeResultActivity.class).putExtra("EXTRA_TEXT", data.getStringExtra("SCAN_RESULT")), CODE_QRCODE_RESULT);
        } else if (requestCode == CODE_QRCODE_RESULT) {
            // The screen is named by class name; in the group case, for example,
            // QRCodeResultActivity returns GroupProfileActivity's name. That screen gets the
            // current picks.
            Intent intent = new Intent().setClassName(this, data.getStringExtra("EXTRA_CLASS_NAME"));
            startActivity(intent.putParcelableArrayListExtra("EXTRA_FILE_LIST", pickedFiles));
        }
    }

    /**
     * After an update (a lower version code on record) the update history shows once; a first
     * install only records the version.
     */
    private void showUpdateHistoryOnce() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // If the package info cannot be read, nothing is shown and nothing is recorded.
            return;
        }
        int oldVersion = AppConfig.getOldVersion(this);
        // Example: recorded 5 and now 6 shows the dialog; recorded 0 is a first install and only
        // records; recorded 6 and now 6 shows nothing.
        if (oldVersion != 0 && oldVersion < versionCode) {
            UpdateHistoryDialog.show(getSupportFragmentManager());
        }
        // Recorded every launch, so the dialog appears only on the first launch after an update.
        AppConfig.setOldVersion(this, versionCode);
    }

    /**
     * Files shared from another app come as ACTION_SEND with EXTRA_FILE_LIST and go on to the
     * sender screen.
     */
    private void handleShareIntent(Intent intent) {
        // Only ACTION_SEND counts; an ordinary launch passes through untouched.
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) return;
        ArrayList<FileInfo> files = intent.getParcelableArrayListExtra("EXTRA_FILE_LIST");
        // A missing or empty list does not open the sender.
        if (files == null || files.isEmpty()) return;
        startActivity(new Intent(this, SenderActivity.class).putParcelableArrayListExtra("EXTRA_FILE_LIST", files));
    }
}
