package com.lorsato.webview;

import androidx.core.content.FileProvider;

/**
 * 分享相机拍照文件的FileProvider，authority为 包名 + ".wvFileProvider"，路径见 res/xml/jlwv_file_paths.xml
 */
public class WebViewFileProvider extends FileProvider {
}
