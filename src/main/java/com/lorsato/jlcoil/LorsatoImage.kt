/*
 * Wraps Coil's AsyncImage in a composable that passes every display argument through unchanged and
 * changes only the model. A String model is wrapped in LorsatoModel, so the request goes to
 * whatever mapper is registered for that type, such as LorsatoModelMapper once
 * LorsatoImageLoader.init has run. Any other model goes to Coil as given.
 */
package com.lorsato.jlcoil

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter

/**
 * 基于coil库封装的图片加载组件，
 * String类型的model会包装成[LorsatoModel]，交给[LorsatoModelMapper]处理
 */
@Composable
fun LorsatoImage(
    modifier: Modifier = Modifier,
    model: Any?,
    contentDescription: String? = null,
    transform: (AsyncImagePainter.State) -> AsyncImagePainter.State = AsyncImagePainter.DefaultTransform,
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = DefaultAlpha,
    colorFilter: ColorFilter? = null,
    filterQuality: FilterQuality = DrawScope.DefaultFilterQuality,
) {
    // The check is on the runtime type, so a Uri, a LorsatoModel or a null model takes the other
    // branch.
    if (model is String) {
        // The wrapper uses LorsatoModel's defaults, so isLoadOss is false and the URL is passed
        // through unchanged by the mapper.
        AsyncImage(
            model = LorsatoModel(model),
            contentDescription = contentDescription,
            modifier = modifier,
            transform = transform,
            onState = onState,
            alignment = alignment,
            contentScale = contentScale,
            alpha = alpha,
            colorFilter = colorFilter,
            filterQuality = filterQuality
        )
    } else {
        // Non-String models are passed as they are, so a caller-built LorsatoModel with OSS
        // options set is the way to get a rewritten URL.
        AsyncImage(
            model = model,
            contentDescription = contentDescription,
            modifier = modifier,
            transform = transform,
            onState = onState,
            alignment = alignment,
            contentScale = contentScale,
            alpha = alpha,
            colorFilter = colorFilter,
            filterQuality = filterQuality
        )
    }
}
