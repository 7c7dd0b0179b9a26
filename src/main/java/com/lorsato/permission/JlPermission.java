/*
 * Abstract fluent builder for a permission request: create binds a JlRealPermission to the
 * context, the add and style methods each return a JlPermission for chaining, and checkPermission
 * ends the chain by reporting results to the callback.
 */
package com.lorsato.permission;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.StyleRes;

import java.util.List;

/**
 * Entry point of the permission request builder; {@link #create(Context)} gives the real
 * implementation.
 */
public abstract class JlPermission {

    /**
     * Each call makes a new builder, so no settings carry over from an earlier request.
     */
    public static JlPermission create(Context context) {
        return new JlRealPermission(context);
    }

    public abstract JlPermission addPermissions(String... permissions);

    public abstract JlPermission addPermissions(PermissionItem... permissions);

    public abstract JlPermission addPermissions(List<PermissionItem> permissions);

    public abstract JlPermission filterColor(@ColorInt int filterColor);

    public abstract JlPermission animStyle(int styleId);

    public abstract JlPermission style(@StyleRes int styleResId);

    public abstract JlPermission isClosePermissionDialog(boolean closePermissionDialog);

    public abstract void checkPermission(PermissionCallback callback);
}
