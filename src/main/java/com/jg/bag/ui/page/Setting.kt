/*
 * Draws the settings screen: a header whose back arrow calls the caller's back lambda, a white
 * card with three tappable rows, and a logout button held at the bottom. The user agreement and
 * privacy rows pass AppConfig.serviceUrl and JGConfig.H5_PRIVACY to WebActivity.startActivity.
 * Account cancellation and logout call unregister and goLogin on JGApplication.get(). The screen
 * keeps no state of its own, and each tap runs its action at once with nothing returned to the
 * caller.
 */
package com.jg.bag.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jg.base.JGApplication
import com.jg.base.env.AppConfig
import com.jg.base.theme.COLOR_333333
import com.jg.base.theme.COLOR_EEEEEE
import com.jg.base.theme.COLOR_F5F5F5
import com.jg.base.theme.themeColor
import com.jg.base.theme.white
import com.jg.bag.JGConfig
import com.jg.bag.R
import com.jg.bag.WebActivity

@Composable
fun Setting(back: () -> Unit) {
    val systemUiController = rememberSystemUiController()
    // SideEffect runs after every successful recomposition, so the transparent bars with dark
    // icons are set again each time this screen recomposes.
    SideEffect {
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
    }

    // The status bars padding keeps the header below the status bar inset. Because this column
    // fills the screen, the weighted spacer further down has room to push the logout button to the
    // bottom.
    Column(
        Modifier
            .statusBarsPadding()
            .fillMaxSize()
            .background(COLOR_F5F5F5)
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
        ) {
            // Clickable comes before padding here, so the 12dp start padding is part of the tap
            // area for back.
            Image(
                painter = painterResource(id = R.drawable.jg_back),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .clickable {
                        back.invoke()
                    }
                    .padding(start = 12.dp),
                contentDescription = null
            )
            // The title is centred in the 44dp box on its own, so it stays centred whatever width
            // the back icon has. The text means "Settings".
            Text(
                text = "设置",
                modifier = Modifier.align(Alignment.Center),
                color = COLOR_333333,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Padding comes before clip and background, so the white card is inset 12dp from the
        // screen edges and only the inset area gets the 6dp rounded corners.
        Column(
            Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .wrapContentHeight()
                .clip(RoundedCornerShape(6.dp))
                .background(white)
        ) {
            // Padding comes before clickable, so only the inner area responds to taps: 50dp minus
            // 12dp on each side leaves 26dp of height. This row is the user agreement.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(12.dp)
                    .clickable {
                        WebActivity.startActivity(AppConfig.serviceUrl)
                    }
            ) {
                Text(
                    text = "用户协议",
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = COLOR_333333,
                    fontSize = 14.sp
                )
                // The back drawable turned 180 degrees is reused as a right-pointing arrow, drawn
                // at 12 by 12dp.
                Image(
                    painter = painterResource(id = R.drawable.jg_back),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .rotate(180f)
                        .width(12.dp)
                        .height(12.dp)
                )
            }
            // A 0.5dp divider between rows. Background is applied after the start and end padding,
            // so the line is inset 12dp on each side.
            Spacer(
                modifier = Modifier
                    .padding(start = 12.dp, end = 12.dp)
                    .height(0.5.dp)
                    .fillMaxWidth()
                    .background(COLOR_EEEEEE)
            )
            // The privacy policy row, laid out the same way as the row above.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(12.dp)
                    .clickable {
                        WebActivity.startActivity(JGConfig.H5_PRIVACY)
                    }
            ) {
                Text(
                    text = "隐私政策",
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = COLOR_333333,
                    fontSize = 14.sp
                )
                Image(
                    painter = painterResource(id = R.drawable.jg_back),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .rotate(180f)
                        .width(12.dp)
                        .height(12.dp)
                )
            }
            Spacer(
                modifier = Modifier
                    .padding(start = 12.dp, end = 12.dp)
                    .height(0.5.dp)
                    .fillMaxWidth()
                    .background(COLOR_EEEEEE)
            )
            // The account cancellation row. It calls unregister directly, and this screen shows no
            // confirmation step first.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(12.dp)
                    .clickable {
                        JGApplication.get().unregister()
                    }
            ) {
                Text(
                    text = "账号注销",
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = COLOR_333333,
                    fontSize = 14.sp
                )
                Image(
                    painter = painterResource(id = R.drawable.jg_back),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .rotate(180f)
                        .width(12.dp)
                        .height(12.dp)
                )
            }
        }

        // The weight takes up all the height left in the column, which pins the logout button to
        // the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // Clip with a 25dp radius on a 50dp height gives fully rounded ends. Clickable comes after
        // clip, so the tap area stays inside that shape. The 60dp bottom padding lifts the button
        // off the screen edge.
        Box(
            modifier = Modifier
                .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 60.dp)
                .fillMaxWidth()
                .height(50.dp)
                .clip(RoundedCornerShape(25.dp))
                .background(themeColor)
                .clickable {
                    JGApplication.get().goLogin()
                },
            contentAlignment = Alignment.Center
        ) {
            // The label means "Log out"; the tap on the surrounding box calls goLogin.
            Text(
                text = "退出登录",
                color = white,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
