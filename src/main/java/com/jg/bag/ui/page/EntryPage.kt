/*
 * Chooses the first screen to show. When no token is cached it shows the login page. When a token
 * is cached it opens the web home page straight away.
 */
package com.jg.bag.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jg.bag.WebActivity
import com.jg.base.env.AppConfig
import com.jg.base.utils.TokenCacheUtil

@Composable
internal fun EntryPage(){
    // Starts false. While it is true the splash page shows, and the splash callback sets it back
    // to false, which triggers recomposition.
    var isSplash by remember {
        mutableStateOf(false)
    }

    // Read again on every recomposition, so any non-empty cached token counts as logged in.
    val isLogin = TokenCacheUtil.getToken().isNotEmpty()
    if(isSplash){
        SplashPage{
            isSplash = false
        }
    }else{
        if(isLogin){
            // Started once when this branch enters the composition, not on every recomposition.
            LaunchedEffect(Unit) {
                WebActivity.startActivity(AppConfig.homeUrl, false, true)
            }
        }else{
            LoginPage{
                WebActivity.startActivity(AppConfig.homeUrl, false, true)
            }
        }
    }
}
