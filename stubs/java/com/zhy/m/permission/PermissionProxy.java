// Stand-in for MPermissions' com.zhy.m.permission.PermissionProxy (not served by any registry).
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);
}
