package com.lorsato.utils.view;

import android.graphics.RectF;
import android.view.View;

/**
 * Description: 屏幕定位相关工具类
 */

public class LocationUtil {

  private LocationUtil() {
    throw new UnsupportedOperationException("you can't instantiate me.");
  }

  /**
   * 获取view在屏幕中的位置
   * @param view 目标view
   * @return view 所在位置的 RectF [ 左 上 右 下 ]
   */
  public static RectF getViewLocation(View view) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);

    RectF rec = new RectF();
    rec.left = location[0];
    rec.top = location[1];
    rec.right = rec.left + view.getWidth();
    rec.bottom = rec.top + view.getHeight();
    return rec;
  }

  /**
   * 扩大RectF大小
   * @param withAmount 每边扩大的像素值
   * @see RectF
   */
  public static void expandRectF(RectF targetRec, int withAmount) {
    targetRec.left -= withAmount;
    targetRec.top -= withAmount;
    targetRec.right += withAmount;
    targetRec.bottom += withAmount;
  }

}
