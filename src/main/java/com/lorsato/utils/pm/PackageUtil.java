/*
 * Reads facts about the calling app's own package from PackageManager, and checks whether a named
 * package is installed. The version and name getters all go through getPackageInfo, which turns a
 * missing package into null, so they return null, or 0 for the version code, instead of throwing.
 */
package com.lorsato.utils.pm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorsato.utils.common.LogUtil;

import java.util.List;

public class PackageUtil {
    private PackageUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        return packageInfo == null ? null : packageInfo.versionName;
    }

    @SuppressWarnings("deprecation")
    public static long getVersionCode(Context context) {
        // Stays 0 when the package info is missing or anything at all is thrown.
        long versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                // From Android P the long code is read, whose upper 32 bits hold the major
                // version; older releases have only the int versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getPackageName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        return packageInfo == null ? null : packageInfo.packageName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, 0);
    }

    /**
     * Looks up the caller's own package; a missing one is logged and gives null.
     */
    public static PackageInfo getPackageInfo(Context context, int flags) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        return null;
    }

    public static String getAppMetaData(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String metaData = null;
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    // Concatenation turns any value into text, so a key absent from a present
                    // bundle gives the string "null" rather than null, and an Integer 5 gives "5".
                    // Null is returned only for an empty key, no meta-data bundle, or a failed
                    // lookup.
                    metaData = "" + info.metaData.get(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        return metaData;
    }

    /**
     * Scans the installed list for an exact package-name match; a null packageName never matches,
     * so it returns false, as it does when nothing matches.
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> info = packageManager.getInstalledPackages(0);
        if (info != null) {
            for (int i = 0; i < info.size(); i++) {
                if (info.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        LogUtil.d("method isApkInstalled return false");
        return false;
    }
}
