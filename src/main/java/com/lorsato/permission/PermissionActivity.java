package com.lorsato.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Window-less screen that asks Android for the permissions sent by JlRealPermission and reports
 * each result to the callback stored at DATA_ID in {@link #callbackList}.
 */
public class PermissionActivity extends Activity {

    /**
     * A single permission from checkSinglePermission: only onGuarantee/onDeny are reported.
     */
    public static final int PERMISSION_TYPE_SINGLE = 1;

    /**
     * Callbacks by DATA_ID; entries are never removed, so an id stays valid.
     */
    public static List<PermissionCallback> callbackList = new ArrayList<>();

    /**
     * 0x10 is 16. Results that arrive with any other code are ignored.
     */
    private static final int REQUEST_CODE = 0x10;

    private List<PermissionItem> mCheckPermissions;
    private int mPermissionType;
    private int mDataId;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The theme must be set before super.onCreate so the window is built with it.
        int styleId = intent.getIntExtra("data_style_id", -1);
        if (styleId != -1) {
            setTheme(styleId);
        }
        super.onCreate(savedInstanceState);
        int animStyle = intent.getIntExtra("data_anim_style", -1);
        if (animStyle != -1) {
            getWindow().setWindowAnimations(animStyle);
        }
        // 0 means no filter, so a fully transparent colour cannot be passed as a filter.
        int filterColor = intent.getIntExtra("data_color_filter", 0);
        if (filterColor != 0) {
            getWindow().setBackgroundDrawable(new ColorDrawable(filterColor));
        }
        mPermissionType = intent.getIntExtra("data_permission_type", 0);
        // With no id, or an id outside callbackList, no callback is called, but the activity still
        // finishes.
        mDataId = intent.getIntExtra("DATA_ID", -1);
        // A missing extra becomes an empty list, so the loops below never meet null.
        mCheckPermissions = (List<PermissionItem>) intent.getSerializableExtra("data_permissions");
        if (mCheckPermissions == null) {
            mCheckPermissions = new ArrayList<>();
        }
        // After a recreation the pending request's result is still delivered here, so it is not
        // asked again.
        if (savedInstanceState == null) {
            String[] permissions = new String[mCheckPermissions.size()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = mCheckPermissions.get(i).Permission;
            }
            // Activity.requestPermissions exists only from API 23.
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The bounds check keeps a stale or missing id from throwing IndexOutOfBoundsException.
        PermissionCallback callback = mDataId >= 0 && mDataId < callbackList.size()
                ? callbackList.get(mDataId) : null;
        if (callback != null) {
            // A cancelled request gives empty arrays; every permission is then reported denied.
            for (int i = 0; i < mCheckPermissions.size(); i++) {
                String permission = mCheckPermissions.get(i).Permission;
                // grantResults follows the order of the requested list. Indices past its end count
                // as denied.
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(permission, i);
                } else {
                    callback.onDeny(permission, i);
                }
            }
            // Single requests get only onGuarantee or onDeny. All other types also get onFinish
            // after the loop.
            if (mPermissionType != PERMISSION_TYPE_SINGLE) {
                callback.onFinish();
            }
        }
        // Always finishes, with or without a callback, so this window-less screen never stays
        // open.
        finish();
    }
}
