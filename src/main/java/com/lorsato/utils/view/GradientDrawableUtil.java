package com.lorsato.utils.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

/**
 * 渐变的GradientDrawable工具类
 */
public class GradientDrawableUtil {

  private GradientDrawableUtil() {
    throw new UnsupportedOperationException("you can't instantiate me.");
  }

  /**
   * 设置渐变背景，四个角分别设置弧度
   *
   * @param view 需要设置的view
   * @param startColor 起始色
   * @param endColor 结束色
   * @param angle 渐变方向
   * @param topLeftRadiusDp 左上角弧度
   * @param topRightRadiusDp 右上角弧度
   * @param bottomLeftRadiusDp 左下角弧度
   * @param bottomRightRadiusDp 右下角弧度
   */
  public static void setGradualAndFourCornersRadiusShape(View view, int startColor, int endColor,
      int angle, float topLeftRadiusDp, float topRightRadiusDp, float bottomLeftRadiusDp,
      float bottomRightRadiusDp) {

    // Zero stays zero so that corner is square; any other value goes through dp2px, which never
    // returns less than 1px.
    int topLeftRadius = topLeftRadiusDp == 0 ? 0 : dp2px(view.getContext(), topLeftRadiusDp);
    int topRightRadius = topRightRadiusDp == 0 ? 0 : dp2px(view.getContext(), topRightRadiusDp);
    int bottomLeftRadius = bottomLeftRadiusDp == 0 ? 0 : dp2px(view.getContext(), bottomLeftRadiusDp);
    int bottomRightRadius = bottomRightRadiusDp == 0 ? 0
        : dp2px(view.getContext(), bottomRightRadiusDp);

    view.setBackground(getGradualAndFourCornersRadiusShape(startColor, endColor, angle,
        topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius));
  }

  /**
   * 渐变上下左右四个的角分别设置为topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius
   *
   * @param startColor 起始色
   * @param endColor 结束色
   * @param angle 渐变方向
   * @param topLeftRadius 左上角弧度
   * @param topRightRadius 右上角弧度
   * @param bottomLeftRadius 左下角弧度
   * @param bottomRightRadius 右下角弧度
   */
  public static GradientDrawable getGradualAndFourCornersRadiusShape(int startColor, int endColor,
      int angle, int topLeftRadius, int topRightRadius, int bottomLeftRadius,
      int bottomRightRadius) {
    // setCornerRadii takes x/y pairs clockwise from top-left: top-left, top-right, bottom-right,
    // bottom-left. Bottom-right therefore goes in slots 4-5 even though it is the last parameter.
    float[] corners = new float[8];
    corners[0] = corners[1] = topLeftRadius;
    corners[2] = corners[3] = topRightRadius;
    corners[4] = corners[5] = bottomRightRadius;
    corners[6] = corners[7] = bottomLeftRadius;

    // The single radius passed here is 0; setCornerRadii below then sets the per-corner values.
    GradientDrawable gradualShape = getGradualShape(startColor, endColor, angle, 0);
    gradualShape.setCornerRadii(corners);
    return gradualShape;
  }

  /**
   * 直接设置渐变背景
   *
   * @param view 需要设置的view
   * @param startColor 起始色
   * @param endColor 结束色
   * @param angle 渐变方向
   * @param cornerRadiusDp 弧度
   */
  public static void setGradualShape(View view, int startColor, int endColor, int angle,
      float cornerRadiusDp) {
    // Unlike the four-corner setters, a radius of 0 is not special-cased here; dp2px returns 0 for
    // it anyway.
    view.setBackground(
        getGradualShape(startColor, endColor, angle, dp2px(view.getContext(), cornerRadiusDp)));
  }

  /**
   * 渐变（系统GradientDrawable）
   *
   * @param startColor 起始色
   * @param endColor 结束色
   * @param angle 渐变方向
   * @param pxCornerRadius 弧度
   */
  public static GradientDrawable getGradualShape(int startColor, int endColor, int angle,
      float pxCornerRadius) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    gradientDrawable.setColors(new int[]{startColor, endColor});
    // Angle is counter-clockwise in degrees, with 0 running left to right and 90 running bottom to
    // top. Only multiples of 45 in 0..315 match a case; any other value keeps the GradientDrawable
    // default orientation.
    switch (angle) {
      case 0:
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        break;
      case 45:
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        break;
      case 90:
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        break;
      case 135:
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BR_TL);
        break;
      case 180:
        gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        break;
      case 225:
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TR_BL);
        break;
      case 270:
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        break;
      case 315:
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        break;
    }
    // This overrides any earlier per-corner radii, which is why callers wanting four corners call
    // setCornerRadii after this method.
    gradientDrawable.setCornerRadius(pxCornerRadius);
    return gradientDrawable;
  }

  /**
   * 设置描边和弧度背景（系统GradientDrawable）
   *
   * @param view 需要设置的view
   * @param strokeWidthDp 描边宽度
   * @param strokeColor 描边颜色
   * @param solidColor 填充颜色
   * @param cornerRadiusDp 弧度
   */
  public static void setStrokeRadiusShape(View view, float strokeWidthDp, int strokeColor,
      int solidColor, float cornerRadiusDp) {
    view.setBackground(getStrokeRadiusShape(dp2px(view.getContext(), strokeWidthDp), strokeColor,
        solidColor, dp2px(view.getContext(), cornerRadiusDp)));
  }

  /**
   * 描边和弧度（系统GradientDrawable）
   *
   * @param strokeWidth 描边宽度 px
   * @param strokeColor 描边颜色
   * @param solidColor 填充颜色
   * @param cornerRadius 弧度
   */
  public static GradientDrawable getStrokeRadiusShape(float strokeWidth, int strokeColor,
      int solidColor, float cornerRadius) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.RECTANGLE);
    // Truncates to whole pixels, so a 1.9px stroke becomes 1px.
    drawable.setStroke((int) strokeWidth, strokeColor);
    drawable.setColor(solidColor);
    drawable.setCornerRadius(cornerRadius);

    return drawable;
  }

  /**
   * 设置背景四个角独立设置弧度、背景颜色（系统GradientDrawable）
   *
   * @param view 需要设置的view
   * @param solidColor 背景颜色
   * @param topLeftRadius 左上角弧度 0时复写背景，直角
   * @param topRightRadius 右上角弧度 0时复写背景，直角
   * @param bottomLeftRadius 左下角弧度 0时复写背景，直角
   * @param bottomRightRadius 右下角弧度 0时复写背景，直角
   */
  public static void setFourCornersRadiusAndSolidColorShape(View view, int solidColor,
      float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {

    // A zero radius stays 0, giving a square corner. Without this check dp2px still returns 0, so
    // the check only skips the conversion.
    int topLeftRadiusPx = topLeftRadius == 0 ? 0 : dp2px(view.getContext(), topLeftRadius);
    int topRightRadiusPx = topRightRadius == 0 ? 0 : dp2px(view.getContext(), topRightRadius);
    int bottomLeftRadiusPx =
        bottomLeftRadius == 0 ? 0 : dp2px(view.getContext(), bottomLeftRadius);
    int bottomRightRadiusPx =
        bottomRightRadius == 0 ? 0 : dp2px(view.getContext(), bottomRightRadius);

    view.setBackground(
        getFourCornersRadiusAndSolidColorShape(solidColor, topLeftRadiusPx, topRightRadiusPx,
            bottomLeftRadiusPx, bottomRightRadiusPx));
  }

  /**
   * 背景四个角独立设置弧度、背景颜色（系统GradientDrawable）
   *
   * @param solidColor 背景颜色
   * @param topLeftRadiusPx 左上角弧度 0时复写背景，直角
   * @param topRightRadiusPx 右上角弧度 0时复写背景，直角
   * @param bottomLeftRadiusPx 左下角弧度 0时复写背景，直角
   * @param bottomRightRadiusPx 右下角弧度 0时复写背景，直角
   */
  public static GradientDrawable getFourCornersRadiusAndSolidColorShape(int solidColor,
      int topLeftRadiusPx, int topRightRadiusPx, int bottomLeftRadiusPx, int bottomRightRadiusPx) {
    float[] corners = new float[8];
    corners[0] = corners[1] = topLeftRadiusPx;
    corners[2] = corners[3] = topRightRadiusPx;
    corners[4] = corners[5] = bottomRightRadiusPx;
    corners[6] = corners[7] = bottomLeftRadiusPx;

    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setColor(solidColor);
    drawable.setCornerRadii(corners);

    return drawable;
  }

  /**
   * 设置背景颜色和弧度（系统GradientDrawable）
   *
   * @param view 需要设置的view
   * @param solidColor 背景颜色
   * @param cornerRadius 弧度
   */
  public static void setSolidColorAndRadiusShape(View view, int solidColor, float cornerRadius) {
    // cornerRadius is taken in dp here and converted to px before use.
    view.setBackground(
        getSolidColorAndRadiusShape(solidColor, dp2px(view.getContext(), cornerRadius)));
  }

  /**
   * 背景(纯色)and弧度（系统GradientDrawable）
   *
   * @param solidColor 背景颜色
   * @param cornerRadius 弧度
   */
  public static GradientDrawable getSolidColorAndRadiusShape(int solidColor, float cornerRadius) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setColor(solidColor);
    drawable.setCornerRadius(cornerRadius);

    return drawable;
  }

  /**
   * 设置描边背景(圆形)、背景颜色（系统GradientDrawable）
   *
   * @param view 需要设置的view
   * @param strokeWidth 描边宽度
   * @param strokeColor 描边颜色
   * @param solidColor 背景颜色
   */
  public static void setStrokeAndSolidOvalShape(View view, float strokeWidth, int strokeColor,
      int solidColor) {
    // strokeWidth is taken in dp and converted; a nonzero width is never less than 1px.
    view.setBackground(getStrokeAndSolidOvalShape(dp2px(view.getContext(), strokeWidth),
        strokeColor, solidColor));
  }

  /**
   * 描边背景(圆形)、背景颜色（系统GradientDrawable）
   *
   * @param strokeWidthPx 描边宽度 px
   * @param strokeColor 描边颜色
   * @param solidColor 背景颜色
   */
  public static GradientDrawable getStrokeAndSolidOvalShape(int strokeWidthPx,
      int strokeColor, int solidColor) {
    GradientDrawable gdb = new GradientDrawable();
    // OVAL fills the view's bounds, so it is a circle only when the view is square.
    gdb.setShape(GradientDrawable.OVAL);
    gdb.setStroke(strokeWidthPx, strokeColor);
    gdb.setColor(solidColor);

    return gdb;
  }

  /**
   * 直接设置圆形背景
   *
   * @param view 需要设置的view
   * @param solidColor 纯色
   */
  public static void setSolidOvalColorShape(View view, int solidColor) {
    view.setBackground(getSolidOvalColorShape(solidColor));
  }

  /**
   * 设置圆形背景
   *
   * @param solidColor 纯色
   */
  public static GradientDrawable getSolidOvalColorShape(int solidColor) {
    GradientDrawable gdb = new GradientDrawable();
    gdb.setShape(GradientDrawable.OVAL);
    gdb.setColor(solidColor);

    return gdb;
  }

  // 非0值至少为1px
  private static int dp2px(Context context, float value) {
    if (value == 0) {
      return 0;
    }
    // Truncates toward zero, then clamps to 1px so a small nonzero dp stays visible. For example,
    // 0.3dp at density 2.0 gives 0.6, which truncates to 0 and is raised to 1. Negative values
    // also become 1.
    return Math.max((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
        context.getResources().getDisplayMetrics()), 1);
  }

}
