package com.belsafen.tournament.utility;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs a task when every permission is granted, else asks for them or runs the fallback task.
 */
public class PermissionUtility {

    public interface TaskNeedPermissions {
        void run();
    }

    public interface TaskWithoutPermissions {
        void run();
    }

    /**
     * Runs the task when all permissions are granted, else asks for them under the request code.
     */
    public static void doWithPermissionsOrAsk(Activity activity, String[] permissions, int requestCode, TaskNeedPermissions task) {
        if (hasPermissions(activity, permissions)) {
            task.run();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void doWithPermissions(Activity activity, String[] permissions, TaskNeedPermissions task, TaskWithoutPermissions noPermissionsTask) {
        if (hasPermissions(activity, permissions)) {
            task.run();
        } else {
            noPermissionsTask.run();
        }
    }

    private static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
