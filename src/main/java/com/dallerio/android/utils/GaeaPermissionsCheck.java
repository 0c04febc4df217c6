/*
 * Requests one Android runtime permission at a time and reports the outcome to a listener supplied
 * by the caller. gaeaPermissionCheck stores the listener in a static field. It then either reports
 * PERMISSION_GRANTED at once or asks the system through ActivityCompat. The system's answer
 * arrives at the Activity's own callback, which has to pass it to the static
 * onRequestPermissionsResult here for the stored listener to hear it.
 */
package com.dallerio.android.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class GaeaPermissionsCheck {
    private static final String TAG = "GaeaPermissionsCheck";
    /**
     * Shared by every call, and each gaeaPermissionCheck replaces it, so only the most recent
     * caller receives results.
     */
    private static GaeaPermissionCheckListener mGaeaPermissionCheckListener;
    public static final int ACCESS_COARSE_LOCATION_CODE = 7000;

    public interface GaeaPermissionCheckListener {
        void onRequestPermissionsResult(int requestCode, String permissions, int grantResults);
    }

    public static final int WRITE_EXTERNAL_STORAGE_CODE = 7001;
    public static final int READ_EXTERNAL_STORAGE_CODE = 7002;
    public static final int READ_PHONE_STATE_CODE = 7003;
    public static final int RECEIVE_SMS_CODE = 7004;

    public static void gaeaPermissionCheck(Activity mActivity,
                                           final String permissions,
                                           final int requestCode,
                                           final GaeaPermissionCheckListener mGaeaPermissionCheckListener) {
        GaeaPermissionsCheck.mGaeaPermissionCheckListener = mGaeaPermissionCheckListener;
        DalleRioLogUtil.i(TAG, "gaeaPermissionCheck requestCode=" + requestCode + "; permissions=" + permissions);
        // When the permission is already granted no dialog appears, and the listener is called
        // synchronously with PERMISSION_GRANTED before this method returns.
        if (ContextCompat.checkSelfPermission(mActivity, permissions) != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request for the single permission under requestCode, so
            // the rationale answer does not change what happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    permissions)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{permissions}, requestCode);
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{permissions}, requestCode);
            }
        } else {
            mGaeaPermissionCheckListener.onRequestPermissionsResult(requestCode, permissions, PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Returns false at the first permission that is not granted, and true only after every entry
     * has passed; an empty array counts as all granted.
     */
    private boolean checkPermissionAllGranted(Activity mActivity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        ActivityCompat.requestPermissions(mActivity, permissions, READ_PHONE_STATE_CODE);

        return true;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DalleRioLogUtil.i(TAG, "requestCode=" + requestCode + "; permissions=" + permissions + "; grantResults=" + grantResults);
        // Only the first permission and its result are forwarded; an empty result array reports
        // nothing to the listener.
        if (grantResults.length > 0 && permissions.length > 0) {
            DalleRioLogUtil.i(TAG, "requestCode=" + requestCode + "; permissions=" + permissions[0] + "; grantResults=" + grantResults[0]);
            mGaeaPermissionCheckListener.onRequestPermissionsResult(requestCode, permissions[0], grantResults[0]);
        }
    }
}
