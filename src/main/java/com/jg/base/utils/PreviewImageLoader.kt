/*
 * Supplies images to the image-preview widget. loadImage uses the doodle path when one is set and
 * the original URL otherwise. It hands the widget either a local file at once or a file fetched
 * through DownloadUtil. Each download's Disposable is kept in one shared CompositeDisposable, and
 * onDismiss clears it, disposing any pending downloads when the preview closes.
 */
package com.jg.base.utils

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.lorsato.widget.imagepreview.IPreviewImageLoader
import com.lorsato.widget.imagepreview.bean.ImageInfo
import com.lorsato.widget.imagepreview.listener.OnImageLoadCallback
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class PreviewImageLoader : IPreviewImageLoader {

    private val compositeDisposable = CompositeDisposable()

    override fun loadImage(context: Context?, imageInfo: ImageInfo?, position: Int, callback: OnImageLoadCallback?) {
        val originUrl = imageInfo?.originUrl ?: ""
        val doodlePath = imageInfo?.doodlePath ?: ""
        // Without an original URL or a callback nothing happens, even if a doodle path exists, and
        // the widget gets neither a success call nor a failure call.
        if (originUrl.isNotEmpty() && callback != null) {
            val imageUrl = if (doodlePath.isBlank()) originUrl else doodlePath
            try {
                val loadUri = Uri.parse(imageUrl)
                if (loadUri.scheme == "file") {
                    callback.loadOriginalImage(loadUri.toFile(), position)
                } else {
                    addDisposable(
                        DownloadUtil.downloadFileAddTempSuffix(loadUri.toString(), false) {
                            // A null file or a missing file, which includes a failed download,
                            // reports failure for this position.
                            if (it?.exists() == true) {
                                callback.loadOriginalImage(it, position)
                            } else {
                                callback.loadFailed(position)
                            }
                        }
                    )
                }
            } catch (e: Exception) {
                callback.loadFailed(position)
            }
        }
    }

    override fun doodleImage(context: Context, imageInfo: ImageInfo?, position: Int, callback: OnImageLoadCallback?) {}

    override fun downloadImage(context: Context?, imageInfo: ImageInfo?) {}

    override fun shareImage(context: Context?, imageInfo: ImageInfo?) {}

    override fun onDismiss() {
        compositeDisposable.clear()
    }

    private fun addDisposable(disposable: Disposable?) {
        if (disposable != null) {
            compositeDisposable.add(disposable)
        }

    }

}
