package util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Runs a task once the given permissions are granted. The activity passes the answer of the
 * permission dialog on to onGranted or onDenied from its onRequestPermissionsResult.
 */
public class PermissionRequester {

    private final String[] permissions;
    private final Runnable task;
    private final int requestCode;

    public PermissionRequester(String[] permissions, Runnable onGranted, int requestCode) {
        this.permissions = permissions;
        this.task = onGranted;
        this.requestCode = requestCode;
    }

    /**
     * Runs the task at once when every permission is granted, else asks for them with the
     * request code.
     */
    public void request(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        task.run();
    }

    public void onGranted(Activity activity) {
        task.run();
    }

    public void onDenied(Activity activity) {
        Toast.makeText(activity, "Permission is needed to continue. please allow it!", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens this app's page in the system settings, where the permission can be granted.
     */
    public void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
