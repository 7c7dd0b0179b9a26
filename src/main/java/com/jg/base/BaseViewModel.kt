/*
 * Base ViewModel that turns failed HttpResponse results into toasts and sends loading-dialog
 * show/hide events through a buffered channel. Callers use the Boolean result to stop early on
 * failure, and the UI collects loadEvents to drive the dialog.
 */
package com.jg.base

import androidx.lifecycle.ViewModel
import com.jg.base.http.HttpResponse
import com.lorsato.utils.view.ToastUtil
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

abstract class BaseViewModel : ViewModel() {

    /**
     * With BUFFERED capacity, send returns without waiting for a collector until the buffer fills.
     * Because the flow comes from receiveAsFlow, each event reaches only one collector.
     */
    private val _loadEvents = Channel<LoadEvent>(Channel.BUFFERED)
    val loadEvents: Flow<LoadEvent> = _loadEvents.receiveAsFlow()

    fun <T> checkStatusWithToast(response: HttpResponse<T>): Boolean {
        if (response.status) {
            return true
        }
        response.message?.let {
            if (it.isNotBlank()) {
                showToast(it)
            }
        }
        return false
    }

    /**
     * For example, status true with a null entry returns false. A non-blank message is shown as a
     * toast, and a blank or null one fails silently.
     */
    fun <T> checkStatusAndEntryWithToast(response: HttpResponse<T>): Boolean {
        if (response.status && response.entry != null) {
            return true
        }
        response.message?.let {
            if (it.isNotBlank()) {
                showToast(it)
            }
        }
        return false
    }

    fun showToast(msg: String) {
        ToastUtil.show(JGApplication.get(), msg)
    }

    suspend fun showLoadingDialog() {
        _loadEvents.send(LoadEvent.ShowLoading)
    }

    suspend fun hideLoadingDialog() {
        _loadEvents.send(LoadEvent.HideLoading)
    }

}
