/*
 * Packs a file or directory tree into a ZIP archive and extracts a ZIP archive into a directory,
 * logging errors and reporting success as a boolean. Zipping recurses through a private helper
 * that writes every regular file into one shared ZipOutputStream with one shared buffer. Unzipping
 * streams each entry to disk and skips any entry whose resolved path falls outside the target
 * directory.
 */
package com.lorsato.utils.data;

import android.text.TextUtils;

import com.lorsato.utils.common.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP工具
 */
public class ZipUtil {
    /**
     * 缓冲
     */
    private static final int BUFF_SIZE = 1024 * 100;

    private ZipUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * Entry names are the path below the source's parent joined with File.separator, so zipping
     * docs that holds a.txt yields "docs/a.txt"; directories get no entry of their own, so empty
     * directories are not stored. The first failing file returns false at once and the files after
     * it are not written.
     */
    private static boolean zipFile(ZipOutputStream zipStream, String srcRootDir, File file, byte[] buffer) {
        String entryName = srcRootDir + file.getName();
        if (file.isDirectory()) {
            String childRootDir = entryName + File.separator;
            // 递归压缩目录内容
            File[] fileList = file.listFiles();
            for (File f : fileList) {
                if (!zipFile(zipStream, childRootDir, f, buffer)) {
                    return false;
                }
            }
            return true;
        }

        // 创建文件
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            ZipEntry entry = new ZipEntry(entryName);
            entry.setSize(file.length());
            // putNextEntry closes any previous entry, so entries are written strictly one after
            // another.
            zipStream.putNextEntry(entry);
            int count;
            while ((count = bis.read(buffer)) != -1) {
                zipStream.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * 压缩文件或目录
     *
     * @param sourceFilePath 需要压缩的文件或目录路径
     * @param zipFilePath    压缩后的文件保存的路径
     * @return true：压缩成功；false：压缩失败
     */
    public static boolean zipFile(String sourceFilePath, String zipFilePath) {
        File file = new File(sourceFilePath);
        // A missing source returns false before the archive file is created.
        if (!file.exists()) {
            return false;
        }
        byte[] buf = new byte[BUFF_SIZE];
        // Closing the stream here finishes the archive; on failure a partial archive may remain at
        // zipFilePath.
        try (ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            String relativePath = "";
            return zipFile(zipStream, relativePath, file, buf);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * 解压一个压缩文档 到指定位置
     *
     * @param filePath 压缩包的路径
     * @param unzippedFilePath 解压的目录
     * @return true：解压成功；false：解压失败
     */
    public static boolean unzipFile(String filePath, String unzippedFilePath) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(unzippedFilePath)) {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        // Only the name's ending is checked, case-insensitively, so "a.ZIP" passes; the contents
        // are not inspected here.
        if (!file.getName().toLowerCase(Locale.getDefault()).endsWith("zip")) {
            return false;
        }

        File decompressedFile = new File(unzippedFilePath);
        // mkdirs fails when a plain file already holds this path, which makes the method return
        // false.
        if (!decompressedFile.exists() || !decompressedFile.isDirectory()) {
            if (!decompressedFile.mkdirs()) {
                return false;
            }
        }

        try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(file));
             BufferedInputStream bufferedStream = new BufferedInputStream(zipStream)) {
            byte buf[] = new byte[BUFF_SIZE];
            ZipEntry zipEntry;
            if (!unzippedFilePath.endsWith(File.separator)) {
                unzippedFilePath += File.separator;
            }
            // The canonical root ends with a separator so that a sibling such as "/out2" does not
            // pass a prefix test against "/out".
            String targetRoot = new File(unzippedFilePath).getCanonicalPath() + File.separator;
            boolean result = true;
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                String decompressPath = unzippedFilePath + zipEntry.getName();
                File decompressedFilePath = new File(decompressPath);
                // 跳过解压后会落在目标目录之外的条目
                if (!decompressedFilePath.getCanonicalPath().startsWith(targetRoot)) {
                    continue;
                }
                // A failed mkdirs stops extraction and makes the result false, while entries
                // already written stay on disk.
                File decompressedFileParent = zipEntry.isDirectory() ? decompressedFilePath : decompressedFilePath.getParentFile();
                if (!decompressedFileParent.exists()) {
                    if (!decompressedFileParent.mkdirs()) {
                        result = false;
                        break;
                    }
                }
                if (zipEntry.isDirectory()) {
                    continue;
                }
                // An existing file at this path is overwritten.
                try (FileOutputStream fos = new FileOutputStream(decompressedFilePath)) {
                    int len;
                    // The buffered stream reads the current entry until it ends.
                    while ((len = bufferedStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                }
            }
            // Entries skipped for falling outside the root do not make the result false.
            return result;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }
}
