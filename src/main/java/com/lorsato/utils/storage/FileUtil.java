/*
 * Static helpers that resolve directories on disk, creating them when absent, and write bytes into
 * files: a bitmap saved as JPEG, or one file copied to another path. Each writer streams through
 * an 8 KB buffer and reports failure by returning null or false instead of throwing.
 */
package com.lorsato.utils.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {

  private FileUtil() {
    throw new UnsupportedOperationException("you can't instantiate me...");
  }

  /**
   * 根据目录路径和文件名获取文件，目录不存在时创建
   */
  public static File getCacheFile(String fileName, String saveFilePath) {
    File dir = new File(saveFilePath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    // Only the directory is created here; the returned File is just a path and the file itself may
    // not exist yet.
    return new File(dir, fileName);
  }

  public static File getFile(Context context, String filePath) {
    File dir;
    // Uses the external storage root when it is mounted, otherwise the app cache directory;
    // filePath is created as a directory under either, so the result is a directory, not a file.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      dir = new File(Environment.getExternalStorageDirectory(), filePath);
    } else {
      dir = new File(context.getCacheDir(), filePath);
    }
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * bitMap写入文件
   */
  public static File bitMap2File(Bitmap bit, String filepath, String filename) {
    File file = new File(filepath + File.separator + filename);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The whole image is compressed in memory at JPEG quality 50 of 100 before the file is opened.
    bit.compress(Bitmap.CompressFormat.JPEG, 50, baos);
    // On an exception the stream is closed and null is returned.
    try (FileOutputStream fos = new FileOutputStream(file)) {
      InputStream is = new ByteArrayInputStream(baos.toByteArray());
      byte[] buffer = new byte[8192];
      int len;
      while ((len = is.read(buffer)) != -1) {
        fos.write(buffer, 0, len);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return file;
  }

  /**
   * 文件复制
   */
  public static boolean copyFile(String oldPath, String newPath) {
    try {
      File oldfile = new File(oldPath);
      // Missing, non-regular (such as a directory) or unreadable sources return false before the
      // destination is opened.
      if (!oldfile.exists()) {
        return false;
      } else if (!oldfile.isFile()) {
        return false;
      } else if (!oldfile.canRead()) {
        return false;
      }
      try (InputStream inputStream = new FileInputStream(oldPath);
           FileOutputStream outputStream = new FileOutputStream(newPath)) {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

}
