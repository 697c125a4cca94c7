/*
 * Base fragment that mirrors the activity's permission hooks and its content-displayed callback.
 * onAttach casts the host to BaseActivity, so these fragments must live in BaseActivity
 * subclasses. A storage request made through the fragment's own requestPermissions returns to this
 * fragment's onRequestPermissionsResult. That method reuses BaseActivity's request codes and
 * updates the permitted flags. Unlike the activity, denial here only clears the flag.
 * onViewCreated triggers initContentView, so subclasses receive onContentViewDisplayed with their
 * root view.
 */
package com.evrarel.shareplus.sections.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evrarel.shareplus.utils.LayoutUtils;

public class BaseFragment extends Fragment {

    /**
     * Host saved in onAttach. The cast throws ClassCastException if the host is not a
     * BaseActivity.
     */
    protected BaseActivity activity;
    /**
     * Cached answers, false until a hook sets them. Only storage has a check method here, so the
     * camera and location flags change only through onRequestPermissionsResult.
     */
    protected boolean storagePermitted = false;
    protected boolean cameraPermitted = false;
    protected boolean locationPermitted = false;

    public View findView(int viewId) {
        // Returns null before the view exists or after it is destroyed, instead of throwing.
        if (getView() == null) {
            return null;
        }
        return getView().findViewById(viewId);
    }

    /** 申请存储卡权限 */
    protected void checkStoragePermission() {
        // If the permission is already granted, the hook is called at once. Otherwise the answer
        // arrives asynchronously in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BaseActivity.REQUEST_CODE_PERMISSION_STORAGE);
        } else {
            onStoragePermissionGranted();
        }
    }

    public boolean hasStoragePermission() {
        return storagePermitted;
    }

    protected void onStoragePermissionGranted() {
        storagePermitted = true;
    }

    /**
     * BaseActivity calls this on every attached BaseFragment once an image path is chosen. Empty
     * by default.
     */
    protected void onImageSelected(String imagePath) {}

    /** 视图显示后回调 onContentViewDisplayed */
    protected final void initContentView() {
        // getView is called again inside the callback rather than captured earlier.
        LayoutUtils.whenDisplayed(getView(), () -> onContentViewDisplayed(getView()));
    }

    protected void onCameraPermissionDenied() {
        cameraPermitted = false;
    }

    protected void onCameraPermissionGranted() {
        cameraPermitted = true;
    }

    protected void onContentViewDisplayed(View view) {

    }

    protected void onLocationPermissionDenied() {
        locationPermitted = false;
    }

    protected void onLocationPermissionGranted() {
        locationPermitted = true;
    }

    protected void onStoragePermissionDenied() {
        storagePermitted = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity)getActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read, matching the single-permission request. Other codes are
        // ignored, and so are the empty arrays of an interrupted request.
        if (grantResults.length == 0) return;
        if (requestCode == BaseActivity.REQUEST_CODE_PERMISSION_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted();
            } else {
                onStoragePermissionDenied();
            }
        } else if (requestCode == BaseActivity.REQUEST_CODE_PERMISSION_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCameraPermissionGranted();
            } else {
                onCameraPermissionDenied();
            }
        } else if (requestCode == BaseActivity.REQUEST_CODE_PERMISSION_LOCATION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            } else {
                onLocationPermissionDenied();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initContentView();
    }

}
