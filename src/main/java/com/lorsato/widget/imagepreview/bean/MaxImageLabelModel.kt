/*
 * Holds a label's text, colors and placement values; unset fields stay null, sizes default to
 * zero.
 */
package com.lorsato.widget.imagepreview.bean

data class MaxImageLabelModel(
    var text: String? = null,
    var textColor: Int? = null,
    var bgColor: Int? = null,
    var x: Float? = null,
    var y: Float? = null,
    var scale: Float? = null,
    var rotation: Float? = null,
    var width: Int = 0,
    var height: Int = 0
)
