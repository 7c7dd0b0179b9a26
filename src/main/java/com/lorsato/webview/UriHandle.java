/*
 * Turns a Uri returned by a picker into a local file path by reading the content provider's DATA
 * column. handleImage recognises media and downloads document Uris, plain content Uris and file
 * Uris, and getFilePath performs the single query each content case needs. Any case it cannot
 * resolve yields null.
 */
package com.lorsato.webview;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

final class UriHandle {

    private UriHandle() {
    }

    /**
     * For a media document id such as "image:42", the part before the colon picks the images or
     * videos table and 42 is matched against _ID; any other type leaves contentUri null and
     * returns null. A downloads document reuses the Uri's numeric id under public_downloads, and a
     * document Uri from any other authority returns null.
     */
    public static String handleImage(Context context, Uri uri) {
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                if (split.length != 2) {
                    return null;
                }
                String type = split[0];
                String id = split[1];
                Uri contentUri = null;
                if (TextUtils.equals(type, "image")) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (TextUtils.equals(type, "video")) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null) {
                    // Images.Media._ID is the shared BaseColumns id column, so the same selection
                    // also works for the video table.
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = new String[]{id};
                    imagePath = getFilePath(context, contentUri, selection, selectionArgs);
                }

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), ContentUris.parseId(uri));
                imagePath = getFilePath(context, contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getFilePath(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    private static String getFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // A null projection returns all columns; try-with-resources closes the cursor, and a null
        // cursor, an empty result or a missing DATA column leaves path null.
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex != -1) {
                    path = cursor.getString(columnIndex);
                }
            }
        }
        return path;
    }
}
