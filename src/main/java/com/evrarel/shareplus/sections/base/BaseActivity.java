/*
 * Shared base activity on top of AppCompatActivity that handles runtime permission checks, camera
 * and gallery image picking, toasts, loading and confirm dialogs, keyboard control and transition
 * animations. Each checkXPermission method either calls its onXPermissionGranted hook at once or
 * starts a system request. The answer comes back through onRequestPermissionsResult, or
 * onActivityResult for write-settings, and reaches the same hooks, which set the mHasX flags. By
 * default, denial finishes the activity. Image picks come back through onActivityResult, are
 * turned into a file path, and are passed to every attached BaseFragment.
 */
package com.evrarel.shareplus.sections.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.config.AppConfig;
import com.evrarel.shareplus.utils.LayoutUtils;
import com.evrarel.shareplus.widgets.dialog.ConfirmDialogFragment;
import com.evrarel.shareplus.widgets.dialog.LoadingDialogFragment;

import java.io.File;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request codes that onRequestPermissionsResult and onActivityResult use to choose a hook.
     * BaseFragment reuses the first three, so its requests are routed the same way.
     */
    protected static final int REQUEST_CODE_PERMISSION_STORAGE = 6001;
    protected static final int REQUEST_CODE_PERMISSION_CAMERA = 6002;
    protected static final int REQUEST_CODE_PERMISSION_LOCATION = 6003;
    protected static final int REQUEST_CODE_PERMISSION_SETTINGS = 6004;

    /**
     * Last toast shown by showDefToast, kept so the next call can cancel it and only one default
     * toast is on screen at a time.
     */
    protected Toast mDefaultToast;
    /**
     * The loading dialog currently shown, or null. showLoadingDialog replaces it and
     * dismissLoadingDialog clears it.
     */
    protected LoadingDialogFragment mLoadingDialog;

    /**
     * Bundle key that keeps mImageFilePath across activity recreation, so a camera result that
     * reaches a recreated activity still knows where the photo was written.
     */
    protected final String EXTRA_IMAGE_FILE_PATH = "EXTRA_IMAGE_FILE_PATH";

    /**
     * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
     */
    protected final Integer CODE_CAMERA = 7001;
    protected final Integer CODE_GALLERY = 7002;
    protected final String IMAGE_TYPE = "image/*";
    /**
     * Full path the camera was told to write to. intoCamera sets it, onActivityResult reads it
     * back, and it stays null until intoCamera runs.
     */
    protected String mImageFilePath;

    /**
     * Cached permission answers, false until a grant hook runs. They change only through the check
     * methods and the permission hooks.
     */
    protected boolean mHasStoragePermission = false;
    protected boolean mHasCameraPermission = false;
    protected boolean mHasLocationPermission = false;

    public FragmentActivity getActivity() {
        return this;
    }

    /** 通知子Fragment已经选择图片 */
    private void notifySubFragmentImageSelected(String imagePath) {
        // Walks the fragment list of the support manager and passes the path to each BaseFragment,
        // skipping null entries and other fragment types. Only this manager's list is read, so
        // child fragments nested inside those fragments are not visited.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList == null || fragmentList.size() == 0) return;

        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
            Fragment fragment = fragmentManager.getFragments().get(i);
            if (fragment == null || !(fragment instanceof BaseFragment)) continue;

            ((BaseFragment)fragment).onImageSelected(imagePath);
        }
    }

    public void dismissLoadingDialog() {
        // dismissAllowingStateLoss lets this run after state has been saved. Any exception is only
        // printed. Clearing the field makes a repeated call do nothing.
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismissAllowingStateLoss();
                mLoadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void fullScreen() {
        // requestWindowFeature is accepted only before content is set, so call this before
        // setContentView. It removes the title bar and sets the full-screen window flag.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected int getDimension(int resourceId) {
        // Resolves a dimension resource to whole pixels for the current display density.
        return getResources().getDimensionPixelSize(resourceId);
    }

    public int getScreenHeight() {
        // Height and width come from the current display metrics, so they follow the current
        // orientation.
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public boolean hasCameraPermission() {
        return mHasCameraPermission;
    }

    public boolean hasLocationPermission() {
        return mHasLocationPermission;
    }

    public boolean hasSettingsPermission() {
        // On API 23 and later this asks the system whether the app may write system settings.
        // Earlier versions always return true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);

        return true;
    }

    public boolean hasStoragePermission() {
        return mHasStoragePermission;
    }

    protected void hideSoftKeyboard() {
        final InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

        final View currentFocusedView = getCurrentFocus();

        // Does nothing when no view has focus. Otherwise it clears focus first, then hides the
        // keyboard using that view's window token.
        if (currentFocusedView != null) {
            currentFocusedView.clearFocus();
            imm.hideSoftInputFromWindow(currentFocusedView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected final void initContentView() {
        // Both setContentView overrides call this. It waits on android.R.id.content, the container
        // holding the inflated layout, and hands that view to onContentViewDisplayed through
        // LayoutUtils.whenDisplayed.
        final View view = findViewById(android.R.id.content);
        LayoutUtils.whenDisplayed(view, () -> onContentViewDisplayed(view));
    }

    public void intoCamera() {
        // Names the photo after the current time in milliseconds, for example 1500000000000.jpg,
        // inside AppConfig.CAMERA_DIR.
        intoCamera(AppConfig.CAMERA_DIR, System.currentTimeMillis() + ".jpg");
    }

    public void intoCamera(String path, String filename) {
        // Returns silently if the directory or file name is empty. Otherwise it creates the
        // directory if it is missing.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filename)) return;

        //调用系统相机
        System.gc();
        File saveDir = new File(path);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // The path is stored before launching because onActivityResult reads this field, not the
        // result Intent, to learn where the photo went.
        mImageFilePath = path + File.separator + filename;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        // Asks the camera app to write the full-size image to a file Uri built from the same
        // directory and file name.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveDir, filename)));
        startActivityForResult(cameraIntent, CODE_CAMERA);
    }

    public void intoGallery() {
        // The chosen item comes back in onActivityResult under CODE_GALLERY as a content Uri,
        // which is then resolved to a file path.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType(IMAGE_TYPE);
        startActivityForResult(galleryIntent, CODE_GALLERY);
    }

    /**
     * Empty by default. Override it to react when a dialog from showAlertDialog is answered
     * negatively.
     */
    protected void onAlertDialogCanceled(ConfirmDialogFragment fragment) {

    }

    protected void onAlertDialogConfirmed(ConfirmDialogFragment fragment) {
        // By default, confirming any alert from showAlertDialog closes the activity. Subclasses
        // that use alerts for other purposes must override this.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing so it does not linger. Because super.onBackPressed
        // is not called, the default back handling, including popping the fragment back stack,
        // does not happen here.
        hideSoftKeyboard();
        this.finish();
    }

    protected void onCameraPermissionDenied() {
        // Default denial handling closes the activity. Subclasses that can work without the camera
        // should override this.
        mHasCameraPermission = false;
        finish();
    }

    protected void onCameraPermissionGranted() {
        mHasCameraPermission = true;
    }

    /**
     * Empty hook that initContentView calls with the root content view. Override it to work with
     * views that need the displayed layout.
     */
    protected void onContentViewDisplayed(View view) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21, lets the layout extend under a translucent status bar tinted
        // colorPrimaryDark. Subclass layouts must leave room for the bar themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    protected void onImageSelected(String imagePath) {
        // Subclasses that override this should call super, or attached BaseFragments stop
        // receiving picked image paths.
        notifySubFragmentImageSelected(imagePath);
    }

    protected void onLocationPermissionDenied() {
        // Same default as camera denial: the flag is cleared and the activity finishes.
        mHasLocationPermission = false;
        finish();
    }

    protected void onLocationPermissionGranted() {
        mHasLocationPermission = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read, which matches the single-permission requests made by the
        // check methods. Other request codes pass through untouched after super. An interrupted
        // request comes back with empty arrays and counts as cancelled: no hook runs.
        if (grantResults.length == 0) return;
        if (requestCode == REQUEST_CODE_PERMISSION_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted();
            } else {
                onStoragePermissionDenied();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCameraPermissionGranted();
            } else {
                onCameraPermissionDenied();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            } else {
                onLocationPermissionDenied();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target path saved by onSaveInstanceState, so a camera result after
        // recreation still has it.
        if (savedInstanceState != null) {
            mImageFilePath = savedInstanceState.getString(EXTRA_IMAGE_FILE_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved value may be null if intoCamera has not run yet.
        outState.putString(EXTRA_IMAGE_FILE_PATH, mImageFilePath);
    }

    protected void onStoragePermissionDenied() {
        // Denial of storage clears the flag and finishes the activity unless a subclass overrides
        // this.
        mHasStoragePermission = false;
        finish();
    }

    protected void onStoragePermissionGranted() {
        mHasStoragePermission = true;
    }

    /**
     * Empty write-settings hooks. The denied hook is reached only from onActivityResult on API 23
     * and later.
     */
    protected void onSettingsPermissionGranted() {}
    protected void onSettingsPermissionDenied() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result carries no path here. The path recorded by intoCamera, possibly
        // restored after recreation, is used instead.
        if (resultCode == RESULT_OK && requestCode == CODE_CAMERA) {
            onImageSelected(mImageFilePath);
        } else if(resultCode == RESULT_OK && requestCode == CODE_GALLERY) {
            // The gallery returns a content Uri. The MediaStore DATA column of its first row is
            // queried to turn it into a file system path.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) return;

            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // No row or no DATA column: nothing was picked.
            String filePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (filePath == null) return;
            onImageSelected(filePath);
        } else if (requestCode == REQUEST_CODE_PERMISSION_SETTINGS) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    onSettingsPermissionGranted();
                } else {
                    onSettingsPermissionDenied();
                }
            }
        }
    }

    public void activityEnterAnimation() {
        // Call right after startActivity. overridePendingTransition applies to the transition that
        // was just started.
        overridePendingTransition(R.anim.anim_open_in, R.anim.anim_open_out);
    }

    public void activityExitAnimation() {
        // Call right after finish() so the close animation applies to leaving this screen.
        overridePendingTransition(R.anim.anim_close_in, R.anim.anim_close_out);
    }

    public void activityNoneAnimation() {
        overridePendingTransition(R.anim.anim_none, R.anim.anim_none);
    }

    protected void checkCameraPermission() {
        // If the permission is already held, the hook is called at once. Otherwise the answer
        // arrives later in onRequestPermissionsResult, so callers should continue their work in
        // the hook, not after this call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
        } else {
            onCameraPermissionGranted();
        }
    }

    protected void checkLocationPermission() {
        // Requests only coarse location. The answer is handled the same way as the camera check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION_LOCATION);
        } else {
            onLocationPermissionGranted();
        }
    }

    public void checkSettingsPermission() {
        // Write-settings has no runtime dialog. On API 23 and later without the grant, this opens
        // the system settings screen for this package and waits for onActivityResult. Below API 23
        // it counts as granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTINGS);
            } else {
                onSettingsPermissionGranted();
            }
        } else {
            onSettingsPermissionGranted();
        }
    }

    protected void checkStoragePermission() {
        // Checks WRITE_EXTERNAL_STORAGE. Its result is handled under
        // REQUEST_CODE_PERMISSION_STORAGE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
        } else {
            onStoragePermissionGranted();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Both overrides run initContentView after the content is set, so subclasses always get
        // onContentViewDisplayed. setContentView(View, LayoutParams) is not overridden and skips
        // this.
        initContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initContentView();
    }

    public ConfirmDialogFragment showAlertDialog(int code, String message) {
        // The listener chooses between the confirmed and canceled hooks. The code stored on the
        // fragment lets those hooks tell dialogs apart, and the one-argument form uses 0.
        final ConfirmDialogFragment fragment = ConfirmDialogFragment.showSimple(getSupportFragmentManager(), message);
        fragment.setConfirmListener(confirmed -> {
            if (confirmed) {
                onAlertDialogConfirmed(fragment);
            } else {
                onAlertDialogCanceled(fragment);
            }
        });
        fragment.setRequestCode(code);
        return fragment;
    }

    protected ConfirmDialogFragment showAlertDialog(String message) {
        return showAlertDialog(0, message);
    }

    public void showDefToast(int resId) {
        showDefToast(resId, Toast.LENGTH_SHORT);
    }

    public void showDefToast(int resId, int duration) {
        // Cancelling the previous toast first stops rapid calls from queueing up, so only the
        // newest message shows.
        if (mDefaultToast != null) {
            mDefaultToast.cancel();
        }
        mDefaultToast = Toast.makeText(this, resId, duration);
        mDefaultToast.show();
    }

    public void showDefToast(CharSequence str) {
        showDefToast(str, Toast.LENGTH_SHORT);
    }

    public void showDefToast(CharSequence str, int duration) {
        if (mDefaultToast != null) {
            mDefaultToast.cancel();
        }
        mDefaultToast = Toast.makeText(this, str, duration);
        mDefaultToast.show();
    }

    /**
     * 显示 进度条
     */
    public LoadingDialogFragment showLoadingDialog() {
        // Any loading dialog already shown is dismissed first, so the field always tracks only the
        // newest one.
        dismissLoadingDialog();
        mLoadingDialog = LoadingDialogFragment.createDefault();
        mLoadingDialog.show(getSupportFragmentManager(), "");
        return mLoadingDialog;
    }

    public LoadingDialogFragment showLoadingDialog(String message) {
        dismissLoadingDialog();
        mLoadingDialog = LoadingDialogFragment.createWithMessage(message);
        mLoadingDialog.show(getSupportFragmentManager(), "");
        return mLoadingDialog;
    }

    /**
     * 显示 进度条
     */
    public LoadingDialogFragment showLoadingDialog(boolean cancel) {
        dismissLoadingDialog();
        mLoadingDialog = LoadingDialogFragment.createDefault();
        // The cancel argument decides whether the user can dismiss the dialog, for example with
        // back.
        mLoadingDialog.setCancelable(cancel);
        mLoadingDialog.show(getSupportFragmentManager(), "");
        return mLoadingDialog;
    }

    protected void showSoftKeyboard() {
        final InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

        final View currentFocusedView = getCurrentFocus();

        // Does nothing when no view has focus. SHOW_FORCED keeps the keyboard up until it is
        // hidden explicitly, for example by hideSoftKeyboard.
        if (currentFocusedView != null) {
            currentFocusedView.requestFocus();
            imm.showSoftInput(currentFocusedView, InputMethodManager.SHOW_FORCED);
        }
    }
}
