package com.lorsato.webview;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy ImageDecoder shadow does not decode from a file descriptor, the way
 * ImageDecoder.createSource(File) reads (MediaStore.Images.Media.insertImage decodes the file so), and the
 * decoder came back null; this reads the same file as a stream, which the shadow decodes.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 34)
public class ImageDecoderFdShadow extends ShadowImageDecoder {
    /**
     * Only for SDK 34 and up, as the annotation sets.
     */
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        // The stream reads from the descriptor to its end, so the length is not needed. The
        // 8192-byte array is the stream's read buffer.
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }
}
