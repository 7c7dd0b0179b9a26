/*
 * Turns relative image paths into full URLs and reads a width and height embedded in a URL after
 * the marker "___size", in the form ___size<width>x<height>.<ext>. getImageWidthHeightScale builds
 * on getImageWidthHeight, and both fall back to caller-supplied defaults or zero rather than
 * throwing.
 */
package com.lorsato.utils.image;

import android.text.TextUtils;
import android.util.Size;
import android.webkit.URLUtil;

import com.lorsato.utils.common.LogUtil;

public class ImageUrlUtil {
    private final static String URL_CONTAINS_TAG = "___size";

    private ImageUrlUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * An empty or null url gives ""; an http or https URL is returned unchanged; anything else is
     * appended to urlPrefixPath, so prefix "img/" and "a.png" give "img/a.png".
     */
    public static String getImageUrl(final String urlPrefixPath, String url){
        if (TextUtils.isEmpty(url))
            return "";
        if(URLUtil.isNetworkUrl(url))
            return url;
        else {
            return urlPrefixPath.concat(url);
        }
    }

    /***
     * 获得图片宽高的比值（服务器支持）
     * @param imageUrl 图片的url里包含获取宽高的参数
     * @return 宽高比，无法获取时为0
     */
    public static float getImageWidthHeightScale(String imageUrl, int defaultWidth, int defaultHeight){
        float scale = 0f;
        try {
            if(TextUtils.isEmpty(imageUrl))
                return 0;
            // When the URL has no marker this returns the default size, so the ratio is
            // defaultWidth/defaultHeight rather than 0.
            Size size = getImageWidthHeight(imageUrl,defaultWidth,defaultHeight);
            if(size == null){
                return 0;
            }
            float width = size.getWidth();
            float height = size.getHeight();
            if(width==0||height==0)
                return 0;
            // Example: 800x400 gives 2.0; a zero dimension has already returned 0 above instead of
            // dividing.
            scale = width/height;
        }catch (Exception e){
            e.printStackTrace();
        }
        return scale;
    }

    /***
     * 获得图片的宽度与高度(服务器支持)
     * @param imageUrl 图片的url，形如 ___size宽x高.后缀
     * @param defaultWidth 无法解析时的默认宽度
     * @param defaultHeight 无法解析时的默认高度
     * @return 图片宽高
     */
    public static Size getImageWidthHeight(String imageUrl, int defaultWidth, int defaultHeight) {
        Size sizeDefault = new Size(defaultWidth,defaultHeight);
        try{
            if(TextUtils.isEmpty(imageUrl))
                return sizeDefault;
            if(!imageUrl.contains(URL_CONTAINS_TAG))
                return sizeDefault;
            int index = imageUrl.indexOf(URL_CONTAINS_TAG);
            // Example: "pic___size800x600.jpg" leaves "800x600.jpg", then "800x600", which splits
            // into ["800", "600"].
            String sizeSuffix = imageUrl.substring(index+ URL_CONTAINS_TAG.length());
            // If no dot follows, dotIndex is -1 and substring throws, which the catch turns into the
            // default size.
            int dotIndex = sizeSuffix.indexOf(".");//.jpg或.png或.jpeg或.gif
            String [] imageWidthHeightArray = sizeSuffix.substring(0,dotIndex).split("x");
            // A single part means no "x" was found, so both defaults are used.
            if(imageWidthHeightArray.length<=1)
                return sizeDefault;
            // Each side falls back separately, so "abcx600" yields the default width with height
            // 600.
            int width = str2int(imageWidthHeightArray[0],defaultWidth);
            int height = str2int(imageWidthHeightArray[1],defaultHeight);
            return new Size(width,height);
        }catch (Exception e){
            LogUtil.e(e);
        }
        return sizeDefault;
    }


    private static int str2int(String string,int defaultValue){
        try{
            if(TextUtils.isEmpty(string))
                return defaultValue;
            return Integer.parseInt(string);
        }catch (Exception e){
            LogUtil.e(e);
        }
        return defaultValue;
    }
}
