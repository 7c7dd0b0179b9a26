/*
 * Plain mutable data holder: one item's url and its numeric type.
 */
package com.lorsato.webview;

/**
 * h5页面保存到相册的一项
 */
public class AlbumStore {

    public String url;

    public int type;
}
