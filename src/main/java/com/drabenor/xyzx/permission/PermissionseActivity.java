/*
 * A screen that asks for runtime permissions on behalf of its caller and finishes with a granted
 * or denied result. Callers start it through startActivityForResult and pass the permission names
 * as an extra. onCreate finishes at once when none are missing and otherwise asks the system.
 * onRequestPermissionsResult then turns the answers into PERMISSIONS_GRANTED or
 * PERMISSIONS_DENIED.
 */
package com.drabenor.xyzx.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;

/**
 * Asks for the permissions it is started with and answers its caller: result 0 all granted,
 * result 1 some denied.
 */
public class PermissionseActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * This is the code for the system request, kept apart from the requestCode the caller chose.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionseActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra counts as nothing to ask for, so the caller gets PERMISSIONS_GRANTED.
        if (permissions == null || !new PermissionsChecker(this).lacksPermissions(permissions)) {
            finishWith(PERMISSIONS_GRANTED);
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // The first denial ends the loop, so the toast shows once however many permissions
                // were denied.
                App.toast(getString(R.string.some_functions_cannot_run_due_to_permission_denied));
                finishWith(PERMISSIONS_DENIED);
                return;
            }
        }
        // An empty grantResults, which the system delivers when the request is interrupted, counts
        // as denied.
        finishWith(grantResults.length > 0 ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
    }

    private void finishWith(int result) {
        setResult(result);
        finish();
    }
}
