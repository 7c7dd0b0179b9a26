/*
 * Builds the Intent used when a page asks for files: a chooser whose main target is an openable
 * GET_CONTENT picker, with capture intents picked by the first accepted MIME type shown beside it.
 * For photo capture it creates a timestamped .jpg under a browser-photos pictures folder and
 * points the camera at it. It reports that path through OnCameraListener so the caller can collect
 * the photo afterwards. A non-null listener is called once per createDefaultChooserIntent call,
 * with that path or with null when no photo file will be written.
 */
package com.lorsato.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

class CreateChooserIntentUtils {

    private static final String CREATE_CHOOSER_TYPE_IMAGE = "image/*";
    private static final String CREATE_CHOOSER_TYPE_VIDEO = "video/*";

    public interface OnCameraListener {

        void cameraFilePath(String filePath);
    }

    Intent createDefaultChooserIntent(Context context, String[] acceptType, OnCameraListener listener) {

        Intent chooserIntent;

        if (acceptType.length > 0) {
            String type = acceptType[0];
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            if (CREATE_CHOOSER_TYPE_IMAGE.equals(type)) {
                intent.setType(CREATE_CHOOSER_TYPE_IMAGE);
                chooserIntent = createChooserIntent(createCameraIntent(context, listener));
            } else if (CREATE_CHOOSER_TYPE_VIDEO.equals(type)) {
                // No camera intent is built here, so the listener is told null to mark that no
                // photo path applies.
                if (listener != null) {
                    listener.cameraFilePath(null);
                }
                intent.setType(CREATE_CHOOSER_TYPE_VIDEO);
                chooserIntent = createChooserIntent(createCamcorderIntent(), createSoundRecorderIntent());
            } else {
                intent.setType("*/*");
                chooserIntent = createChooserIntent(createCameraIntent(context, listener), createCamcorderIntent(), createSoundRecorderIntent());
            }
            // Set after the chooser is built so the picker becomes its main target, with the
            // capture intents as extra entries.
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
            return chooserIntent;
        }

        if (listener != null) {
            listener.cameraFilePath(null);
        }

        return openFile();
    }

    private Intent openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择文件");
        return chooserIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }


    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择操作");
        return chooser;
    }

    private Intent createCameraIntent(Context context, OnCameraListener listener) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dataDir = getCameraDataDir(context);
        File cameraDataFile = null;
        // The file is named by the millisecond clock; if the folder neither exists nor can be
        // made, no output file is set and the listener gets null.
        if (dataDir.exists() || dataDir.mkdirs()) {
            cameraDataFile = new File(dataDir, System.currentTimeMillis() + ".jpg");
        }
        if (cameraDataFile != null) {
            Uri cameraUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    WebViewFileProvider.getUriForFile(context, context.getPackageName() + ".wvFileProvider", cameraDataFile)
                    : Uri.fromFile(cameraDataFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        }

        if (listener != null) {
            listener.cameraFilePath(cameraDataFile != null ? cameraDataFile.getAbsolutePath() : null);
        }

        return cameraIntent;
    }


    private File getCameraDataDir(Context context) {
        File rootDataDir;
        // On Android 10 and later, or when external storage is not mounted, the app-specific
        // Pictures folder is used; otherwise the shared public Pictures folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //        适配Android10, 或外置存储未挂载, 使用应用专属目录
            rootDataDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            rootDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        return new File(rootDataDir, "browser-photos");
    }

}
