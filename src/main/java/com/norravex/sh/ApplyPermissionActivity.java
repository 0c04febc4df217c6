/*
 * Gates the start of MainActivity on four runtime permissions. On creation it checks every entry
 * of ABS_STORAGE and starts MainActivity if all are granted; otherwise it requests only the
 * missing ones. Each permission result then does one of three things: it starts MainActivity, asks
 * again for denials whose dialog can still appear, or opens the app's system settings page. Coming
 * back from that page runs the whole check again.
 */
package com.norravex.sh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class ApplyPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Serves both as the list that HasAllPermission and GetRequestPermissions check and as the
     * source of what is requested, so adding an entry here makes it required before MainActivity
     * starts.
     */
    static protected String[] ABS_STORAGE = {
            "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"
            , "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE"
            };
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TryStartMainActivity();

    }


    /**
     * Shared entry point for creation and for the return from settings. GetRequestPermissions
     * yields only the denied entries, so a request is made for just that subset; with nothing
     * denied, the first branch has already started MainActivity.
     */
    void TryStartMainActivity(){
        if( HasAllPermission() ) {
            StartMainActivity();
        }else {
            String[]  requestPermission = GetRequestPermissions();
            if( requestPermission != null && requestPermission.length > 0 ) {
                ActivityCompat.requestPermissions(this ,requestPermission, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All four permissions are checked again instead of reading grantResults, so a grant made
        // by any path counts. requestCode is not looked at; both requests use 1.
        if(!HasAllPermission()) {
            ArrayList<String> requirePermissionsList = new ArrayList<>();
            for(int i = 0; i < permissions.length; i++){
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // A denied permission whose rationale is no longer shown (the user chose not
                    // to be asked again) cannot be requested by dialog. The first such one sends
                    // the user to settings, and the loop stops there without requesting the
                    // others.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        requirePermissionsList.add(permissions[i]);
                    } else {
                        GotoAppSettings();
                        return;
                    }
                }
            }

            String[] requirePermissions = new String[requirePermissionsList.size()];
            for(int i = 0; i < requirePermissionsList.size(); i++){
                requirePermissions[i] = requirePermissionsList.get(i);
            }
            // Re-asks only for denied permissions whose dialog can still appear. This repeats
            // until everything is granted or the settings page is opened. An interrupted request
            // comes back empty, and an empty request would throw, so nothing is asked then.
            if( requirePermissions.length > 0 ) {
                ActivityCompat.requestPermissions(this,requirePermissions , 1);
            }

        }else{
            StartMainActivity();
        }

    }

    void GotoAppSettings(){
        Toast.makeText(this,"請在權限頁面中允許遊戲擁有必要的權限",Toast.LENGTH_SHORT).show();
        //上次拒絕過,直接跳到權限頁開啟選項
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result arrives in onActivityResult, which repeats the permission check whatever the
        // outcome.
        startActivityForResult(intent, 1);
    }

    void StartMainActivity(){

        // 開啟頁面
        Intent intent = new Intent(this , MainActivity.class);
        // MainActivity is started without finishing this activity, so this one stays beneath it on
        // the back stack.
        startActivity(intent);
    }

    boolean HasAllPermission(){
        for( int i = 0 ; i< ABS_STORAGE.length ; i++) {
            if (ActivityCompat.checkSelfPermission(this, ABS_STORAGE[i]) == PackageManager.PERMISSION_DENIED) {
                Log.d("shanhai", "HasAllPermission false "+ ABS_STORAGE[i]);
                return false;
            }
        }
        return true;
    }

    // 取得必要權限
    String[] GetRequestPermissions(){
        ArrayList<String> permissionList = new ArrayList<>();
        for( int i = 0 ; i< ABS_STORAGE.length ; i++) {
            if (ActivityCompat.checkSelfPermission(this, ABS_STORAGE[i]) == PackageManager.PERMISSION_DENIED) {
                // 要求所需權限
                permissionList.add(ABS_STORAGE[i]);
            }
        }

        String[] permissions = new String[permissionList.size()];
        for(int i = 0; i< permissionList.size(); i++){
            permissions[i] = permissionList.get(i);
        }
        return permissions;



    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TryStartMainActivity();
        return;
    }


}
