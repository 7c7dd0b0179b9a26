/*
 * Shows a full-screen theme-colored box, makes the system bars transparent with dark icons, and
 * calls next once after a two-second delay.
 */
package com.jg.bag.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jg.base.theme.themeColor
import kotlinx.coroutines.delay

@Composable
fun SplashPage(
    next: () -> Unit
) {
    val systemUiController = rememberSystemUiController()
    // SideEffect reapplies the bar colors after every successful recomposition.
    SideEffect {
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColor),
        contentAlignment = Alignment.Center
    ) {
        // The Unit key runs the two-second timer once; recomposition does not restart it, and
        // leaving the composition cancels it.
        LaunchedEffect(Unit) {
            delay(2000)
            next()
        }
    }
}
