/*
 * Wraps the given content in MaterialTheme with one fixed light colour scheme: brand purple
 * primary with white on it, white background and surface, dark grey text.
 */
package com.jg.base.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColorScheme = lightColorScheme(
    primary = themeColor,
    onPrimary = white,
    background = white,
    surface = white,
    onBackground = COLOR_333333,
    onSurface = COLOR_333333,
)

@Composable
fun JGTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        content = content
    )
}
