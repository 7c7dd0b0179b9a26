/*
 * Holds string helpers: lenient number parsing that logs and returns 0 on bad input, phone
 * masking, space removal, and keyword highlighting that colors every literal match in a
 * SpannableString. The varargs highlight wraps the text once and applies each keyword in turn to
 * the same SpannableString.
 */
package com.lorsato.utils.common;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    private StringUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    public static SpannableString setHighLightKeyWord(int color, String text, String keyWord) {
        SpannableString ss = new SpannableString(text);
        // The keyword is matched as plain text, so characters such as "." or "(" match themselves;
        // an empty keyword highlights nothing.
        Pattern pattern = Pattern.compile(keyWord, Pattern.LITERAL);
        Matcher matcher = pattern.matcher(ss);
        while (!TextUtils.isEmpty(keyWord) && matcher.find()) {
            // Each match needs its own span object, because setting the same span again moves it
            // instead of adding a second highlight.
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            ss.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Null or empty gives 0 without logging; text like "12a" or a value beyond the long range
     * throws NumberFormatException, which is logged and mapped to 0.
     */
    public static long str2long(String num) {
        try {
            if (TextUtils.isEmpty(num)) {
                return 0;
            }
            return Long.parseLong(num);
        } catch (Exception e) {
            LogUtil.e(e);
            return 0;
        }
    }

    public static int str2int(String num) {
        try {
            if (TextUtils.isEmpty(num)) {
                return 0;
            }
            // "3000000000" exceeds the int range, so it fails here and returns 0 even though
            // str2long would accept it.
            return Integer.parseInt(num);
        } catch (Exception e) {
            LogUtil.e(e);
            return 0;
        }
    }

    /**
     * 字符串转double
     */
    public static double str2double(String num) {
        try {
            if (TextUtils.isEmpty(num)) {
                return 0d;
            }
            return Double.parseDouble(num);
        } catch (Exception e) {
            LogUtil.e(e);
            return 0d;
        }
    }

    /**
     * 隐藏手机号
     *
     * @param tel 手机号
     * @return 隐藏后的手机号
     */
    public static String hideTel(String tel) {
        // 隐藏手机号中间的4位数字
        try {
            // Masks the middle four of each eleven consecutive digits, so "13812345678" becomes
            // "138****5678"; shorter digit runs are left unchanged, and a null tel is logged and
            // returned as null.
            return tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        } catch (Exception e) {
            LogUtil.e(e);
            return tel;
        }
    }

    /**
     * 去空格
     */
    public static String removeAllSpace(String text) {
        return  text.replace(" ","");
    }

    /**
     * With a single keyword argument Java picks the non-varargs overload above; only two or more
     * keywords land here.
     */
    public static SpannableString setHighLightKeyWord(int color, String text, String... keyWord) {
        SpannableString ss = new SpannableString(text);
        return setHighLightKeyWord(color, ss, keyWord);
    }


    private static SpannableString setHighLightKeyWord(int color, SpannableString ss, String... keyWord) {
        for (String key : keyWord) {
            Pattern pattern = Pattern.compile(key, Pattern.LITERAL);
            Matcher matcher = pattern.matcher(ss);
            while (!TextUtils.isEmpty(key) && matcher.find()) {
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                ss.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Unlike removeAllSpace this accepts null; both remove every space character, not just those
     * at the ends.
     */
    public static String trim(String str) {
        return str == null ? null : str.replace(" ", "");
    }
}
