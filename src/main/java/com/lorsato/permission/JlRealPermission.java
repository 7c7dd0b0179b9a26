/*
 * Collects dialog settings and a permission list through chained setters, then drops any
 * permissions already granted and launches PermissionActivity with the rest. The callback is not
 * put in the intent but appended to PermissionActivity's static callbackList, and its index
 * travels as the DATA_ID extra. checkPermission falls back to a default set of three permissions
 * when none were added, while checkSinglePermission replaces the list with one permission.
 */
package com.lorsato.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.StyleRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class JlRealPermission extends JlPermission {
    private final Context mContext;
    private PermissionCallback mCallback;
    private String mTitle;
    private String mMsg;
    private List<PermissionItem> mCheckPermissions;
    private int mStyleResId = -1;
    /**
     * Default 0; only checkSinglePermission sets it, and checkPermission sends whatever value it
     * holds.
     */
    private int mPermissionType;//使用的权限流程ID
    private boolean isClosePermissionDialog=true;
    private String[] mNormalPermissionNames;
    /**
     * Entry i here, in mNormalPermissionIconRes and in the jlpPermissionNames array describe the
     * same permission, so the three must stay aligned.
     */
    private String[] mNormalPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };
    private int[] mNormalPermissionIconRes = {
            R.drawable.permission_ic_storage,
            R.drawable.permission_ic_location,
            R.drawable.permission_ic_camera

    };

    private int mFilterColor = 0;
    private int mAnimStyleId = -1;

    JlRealPermission(Context context) {
        mContext = context;
        mNormalPermissionNames = mContext.getResources().getStringArray(R.array.jlpPermissionNames);
    }


    /**
     * 设置提示框标题
     *
     * @param title 提示框标题
     */
    public JlRealPermission title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * 设置提示框文本
     *
     * @param msg 提示框文本
     */
    public JlRealPermission msg(String msg) {
        mMsg = msg;
        return this;
    }

    /**
     * 设置自定义权限
     *
     * @param permissions 请求的权限
     */
    @Override
    public JlRealPermission addPermissions(String... permissions) {
        // Each string becomes a PermissionItem holding only the permission; items are appended
        // after earlier ones, duplicates included.
        checkPermissionsArrayList();
        for (String permission : permissions) {
            mCheckPermissions.add(new PermissionItem(permission));
        }
        return this;
    }

    /**
     * 添加自定义内容权限列表
     *
     * @param permissions 自定义内容权限列表
     */
    @Override
    public JlPermission addPermissions(PermissionItem... permissions) {
        checkPermissionsArrayList();
        Collections.addAll(mCheckPermissions, permissions);
        return this;
    }

    /**
     * 添加自定义内容权限列表
     *
     * @param permissions 自定义内容权限列表
     */
    @Override
    public JlRealPermission addPermissions(List<PermissionItem> permissions) {
        checkPermissionsArrayList();
        // Items are copied into this object's own list, so the later removal of granted
        // permissions leaves the caller's list unchanged.
        mCheckPermissions.addAll(permissions);
        return this;
    }

    private void checkPermissionsArrayList() {
        if (mCheckPermissions == null) {
            mCheckPermissions = new ArrayList<>();
        }
    }

    /**
     * 设备画面过滤的颜色色值
     */
    @Override
    public JlRealPermission filterColor(@ColorInt int filterColor) {
        mFilterColor = filterColor;
        return this;
    }

    /**
     * 弹出和关闭的动画
     */
    @Override
    public JlRealPermission animStyle(int styleId) {
        mAnimStyleId = styleId;
        return this;
    }

    /**
     * 请求权限的风格
     */
    @Override
    public JlRealPermission style(@StyleRes int styleResId) {
        mStyleResId = styleResId;
        return this;
    }

    @Override
    public JlPermission isClosePermissionDialog(boolean closePermissionDialog){
        isClosePermissionDialog=closePermissionDialog;
        return this;
    }

    private List<PermissionItem> getNormalPermissions() {
        List<PermissionItem> permissions = new ArrayList<>();
        // The loop length comes from the names array, so that array must not be longer than the
        // three-entry permission and icon arrays.
        for (int i = 0; i < mNormalPermissionNames.length; i++) {
            permissions.add(new PermissionItem(mNormalPermissions[i], mNormalPermissionNames[i], mNormalPermissionIconRes[i]));
        }
        return permissions;
    }

    /**
     * 开始请求权限
     */
    @Override
    public void checkPermission(PermissionCallback callback) {
        // Runtime permissions exist only from API 23 (M), so older devices finish at once;
        // callback must not be null here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onFinish();
            return;
        }
        // A null list means addPermissions was never called, so the default storage, location and
        // camera set is used; an added but empty list is kept and finishes at once.
        if (mCheckPermissions == null) {
            mCheckPermissions = new ArrayList<>();
            mCheckPermissions.addAll(getNormalPermissions());
        }
        // 去除已经允许过的权限
        for (Iterator<PermissionItem> it = mCheckPermissions.listIterator(); it.hasNext();) {
            PermissionItem permissionBean = it.next();
            // Removing granted items changes mCheckPermissions itself, so a second call on this
            // object checks only what was still missing.
            if (JlPermissionUtil.checkPermission(mContext, permissionBean.Permission)) {
                it.remove();
            }
        }
        mCallback = callback;
        if (mCheckPermissions.size() > 0) {
            startActivity();
        } else {
            callback.onFinish();
        }
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        // A null callback is accepted here; the early return passes 0 as onGuarantee's second
        // argument.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || JlPermissionUtil.checkPermission(mContext, permission)) {
            if (callback != null) {
                callback.onGuarantee(permission, 0);
            }
            return;
        }
        mCallback = callback;
        mPermissionType = PermissionActivity.PERMISSION_TYPE_SINGLE;
        // Overwrites any permissions added earlier, leaving this object's list with only this one.
        mCheckPermissions = new ArrayList<>();
        mCheckPermissions.add(new PermissionItem(permission));
        startActivity();
    }

    private void startActivity(){
        // Read before the add, dataId equals the new callback's index: with two callbacks already
        // stored it is 2.
        int dataId = PermissionActivity.callbackList.size();
        PermissionActivity.callbackList.add(mCallback);

        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.putExtra("data_title", mTitle);//标题
        intent.putExtra("data_permission_type", mPermissionType);//类型
        intent.putExtra("data_msg", mMsg);// 消息
        intent.putExtra("data_color_filter", mFilterColor);// 拦截颜色
        intent.putExtra("data_style_id", mStyleResId);//style
        intent.putExtra("data_anim_style", mAnimStyleId);//动画
        intent.putExtra("data_permissions", (Serializable)mCheckPermissions);//权限
        intent.putExtra("DATA_IS_CLOSE_PERMISSION_DIALOG",isClosePermissionDialog);
        // Needed because mContext may be a non-Activity context, from which Android requires a new
        // task to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DATA_ID", dataId);
        mContext.startActivity(intent);
    }
}
