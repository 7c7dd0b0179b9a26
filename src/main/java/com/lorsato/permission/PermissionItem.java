package com.lorsato.permission;

import java.io.Serializable;

/**
 * One permission to request, with the name and icon that describe it.
 */
public class PermissionItem implements Serializable {

    /**
     * Capitalised public fields. PermissionActivity reads Permission directly. Serializable lets
     * the list travel as an Intent extra.
     */
    public String Permission;
    public String PermissionName;
    public int PermissionIconRes;

    /**
     * Leaves the name null and the icon 0.
     */
    public PermissionItem(String permission) {
        Permission = permission;
    }

    public PermissionItem(String permission, String name, int iconResId) {
        Permission = permission;
        PermissionName = name;
        PermissionIconRes = iconResId;
    }
}
