/*
 * The two events BaseViewModel sends to show or hide a loading dialog.
 */
package com.jg.base

sealed class LoadEvent {
    object ShowLoading : LoadEvent()
    object HideLoading : LoadEvent()
}
