package com.lorsato.utils.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.utils.R;

import java.lang.reflect.Field;

/**
 * Toast工具(默认显示在屏幕居中)
 */
public class ToastUtil {

  /**
   * Both fields stay null if the reflection lookup fails; hook then throws NullPointerException,
   * and its catch swallows it so the Toast shows unhooked.
   */
  private static Field sField_TN;
  private static Field sField_TN_Handler;

  static {
    try {
      sField_TN = Toast.class.getDeclaredField("mTN");
      sField_TN.setAccessible(true);
      sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
      sField_TN_Handler.setAccessible(true);
    } catch (Exception e) {
    }
  }

  private ToastUtil() {
    throw new UnsupportedOperationException("you can't instantiate me.");
  }

  /**
   * 兼容Android7.1系统，替换Toast内部的Handler
   *
   * @param toast Toast对象
   */
  private static void hook(Toast toast) {
    try {
      Object tn = sField_TN.get(toast);
      Handler preHandler = (Handler) sField_TN_Handler.get(tn);
      // The Toast's internal handler is wrapped in SafelyHandlerWrapper, which holds the previous
      // handler.
      sField_TN_Handler.set(tn, new SafelyHandlerWrapper(preHandler));
    } catch (Exception e) {
    }
  }

  /**
   * 显示Toast（Gravity.CENTER 居中）
   *
   * @param context 上下文
   * @param msg 弹窗内容
   */
  public static void show(Context context, String msg) {
    show(context, msg, Gravity.CENTER);
  }

  /**
   * 显示Toast（Gravity.CENTER 居中）
   *
   * @param context 上下文
   * @param msgResId 弹窗内容
   */
  public static void show(Context context, int msgResId) {
    show(context, context.getString(msgResId));
  }

  /**
   * 显示Toast
   *
   * @param context 上下文
   * @param msg 弹窗内容
   * @param gravity 居中位置
   */
  public static void show(Context context, String msg, int gravity) {
    show(context, msg, gravity, Toast.LENGTH_SHORT);
  }

  /**
   * 显示Toast
   *
   * @param context 上下文
   * @param msg 弹窗内容
   * @param gravity 居中位置
   * @param duration 显示时长
   */
  public static void show(Context context, String msg, int gravity, int duration) {
    show(context, msg, gravity, duration, -1);
  }

  /**
   * 显示Toast
   *
   * @param context 上下文
   * @param msg 弹窗内容
   * @param gravity 居中位置
   * @param duration 显示时长
   * @param maxLine 最大行数，不大于0时不限制
   */
  public static Toast show(Context context, String msg, int gravity, int duration, int maxLine) {
    // An empty or null message shows nothing and returns null, so callers of this overload must
    // check the result for null.
    if (TextUtils.isEmpty(msg)) {
      return null;
    }
    // A Toast needs a Looper thread, so a call from another thread is posted to the main thread
    // and returns null.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      final Context caller = context;
      new Handler(Looper.getMainLooper()).post(() -> show(caller, msg, gravity, duration, maxLine));
      return null;
    }
    // The application context is used so the Toast does not hold a reference to an Activity.
    context = context.getApplicationContext();
    // duration is passed straight to Toast; the callers above pass 0, which is Toast.LENGTH_SHORT.
    Toast toast = Toast.makeText(context, msg, duration);

    TextView tvPopupMessage = (TextView) LayoutInflater.from(context)
        .inflate(R.layout.jlu_custom_toast_view, new LinearLayout(context), false);
    tvPopupMessage.setText(msg);
    if (maxLine > 0) {
      tvPopupMessage.setMaxLines(maxLine);
    }
    toast.setView(tvPopupMessage);

    // Hooked only on API 25 or a release string of 7.1.2. The hook must run before show() so the
    // wrapped handler is in place when the toast is shown.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.RELEASE.equals("7.1.2")) {
      hook(toast);
    }
    toast.setGravity(gravity, 0, 0);
    toast.show();
    return toast;
  }

}
