/*
 * Reads and writes plain text on the system clipboard, logging every exception through LogUtil so
 * callers never see a failure.
 */
package com.lorsato.utils.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.lorsato.utils.common.LogUtil;

/**
 * 剪切板工具类
 */
public class ClipboardUtil {

  private ClipboardUtil() {
    throw new UnsupportedOperationException("you can't instantiate me.");
  }

  /**
   * 将文本添加到剪切板
   *
   * @param context 上下文
   * @param text 文本
   */
  public static void copyText(Context context, String text) {
    try {
      ClipboardManager manager = (ClipboardManager) context
          .getSystemService(Context.CLIPBOARD_SERVICE);
      if (manager != null) {
        // The package name is used only as the clip's label, not as the text that gets pasted.
        ClipData clipData = ClipData.newPlainText(context.getPackageName(), text);
        manager.setPrimaryClip(clipData);
      }
    } catch (Exception e) {
      LogUtil.e(e);
    }
  }

  /**
   * 获取剪切板内容
   *
   * @param context 上下文
   * @return 剪切板内容
   */
  public static String getText(Context context) {
    try {
      ClipboardManager manager = (ClipboardManager) context
          .getSystemService(Context.CLIPBOARD_SERVICE);
      if (manager == null) {
        return "";
      }
      // No service, no clip, or a missing description or data each yield an empty string rather
      // than null.
      if (!manager.hasPrimaryClip()) {
        return "";
      }
      ClipData clipData = manager.getPrimaryClip();
      ClipDescription clipDesc = manager.getPrimaryClipDescription();
      if (clipDesc != null && clipData != null) {
        // Only the first item of a multi-item clip is read.
        ClipData.Item item = clipData.getItemAt(0);
        // coerceToStyledText also turns URI or intent items into text, but toString below drops
        // any styling spans.
        CharSequence sequence = item.coerceToStyledText(context);
        if (sequence == null) {
          return "";
        }
        return sequence.toString();
      } else {
        return "";
      }
    } catch (Exception e) {
      LogUtil.e(e);
      return "";
    }
  }

}
