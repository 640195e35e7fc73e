// Stand-in for MPermissions' com.zhy.m.permission.MPermissions (not served by any registry): asks Android
// for the permissions and calls the class's "<Class>$$PermissionProxy" grant/denied with the request code.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MPermissions {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the whole list as soon as any one permission is missing, whereas
                // MPermissions asks only for the denied ones.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        proxy(activity).grant(activity, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(android.support.v4.app.Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(fragment, requestCode, grantResults);
    }

    private static void dispatch(Object source, int requestCode, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) proxy(source).grant(source, requestCode);
        else proxy(source).denied(source, requestCode);
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> proxy(Object source) {
        try {
            Class<?> c = source.getClass();
            return (PermissionProxy<Object>) Class.forName(c.getName() + "$$PermissionProxy", true, c.getClassLoader()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
