/*
 * Supplies one empty no-op callback as a Compose preview parameter.
 */
package com.jg.bag.ui.page

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

class CallbackProvider : PreviewParameterProvider<() -> Unit> {
    override val values = sequenceOf({ })
}
