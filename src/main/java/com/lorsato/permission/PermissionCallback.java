package com.lorsato.permission;

/**
 * Result of a permission request. position is the index of the permission in the requested list.
 */
public interface PermissionCallback {

    /**
     * Called for each granted permission on the main thread, in the order of the list.
     */
    void onGuarantee(String permission, int position);

    void onDeny(String permission, int position);

    /**
     * Called once the whole list has been handled; empty by default.
     */
    default void onFinish() {
    }
}
