package com.lorsato.utils.data;

import java.math.BigDecimal;

/**
 * 处理浮点数工具
 */
public class DoubleUtil {

    // 默认除法运算精度
    private static final int DIV_SCALE = 2;

    private DoubleUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * 提供精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 返回两个参数和的结果
     */
    public static double add(double v1, double v2) {
        // valueOf uses the double's shortest decimal string, so 0.1 + 0.2 gives 0.3 rather than
        // 0.30000000000000004.
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);

        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 差
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);

        return b1.subtract(b2).doubleValue();
    }

    /***
     * 提供精确的乘法运算
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 积
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);

        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供(相对)精确的除法运算，当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍 五入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 商
     */
    public static double div(double v1, double v2) {
        return div(v1, v2, DIV_SCALE);
    }

    /**
     * 提供(相对)精确的除法运算。 当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("scale不能小于0");
        }

        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);

        // Rounds half up at the given scale: div(1, 3) gives 0.33, div(2, 3) gives 0.67; a zero
        // divisor throws ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("scale不能小于0");
        }

        BigDecimal b = BigDecimal.valueOf(v);
        BigDecimal one = new BigDecimal("1");
        // Dividing by one only applies the scale and rounding: round(2.345, 2) gives 2.35.
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * double类型转换为String,并实现保留小数点几位
     *
     * @param v     需要转换的数字
     * @param scale 小数点后保留几位
     * @return 转换后的字符串
     */
    public static String format(double v, int scale) {
        StringBuilder builder = new StringBuilder();
        // The rounded double is printed and reparsed so toPlainString removes exponent notation
        // such as 1.0E-4.
        builder.append(round(v, scale)).append("");
        BigDecimal decimal = new BigDecimal(builder.toString());
        String string = decimal.toPlainString();
        builder = new StringBuilder(string);
        int index = builder.indexOf(".");
        // A whole number with a positive scale gets ".0" here so the padding below can reach the
        // scale.
        if (index < 0 && scale > 0) {
            builder.append(".");
            builder.append("0");
            index = builder.indexOf(".");
        }
        if (index > 0) {
            int i = builder.length() - (index + 1);
            // Pads with zeros up to scale digits: format(1.5, 3) gives "1.500".
            if (scale > i) {
                for (int j = 0; j < scale - i; j++) {
                    builder.append("0");
                }
            } else if (scale < i) {
                String substring = builder.substring(0, index);
                builder = new StringBuilder(substring);
            }
        }
        string = builder.toString();
        return string;
    }

}
