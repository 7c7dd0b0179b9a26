/*
 * Compose host activity that shows either the settings screen or the entry page, chosen by a route
 * extra read once in onCreate. startActivity relaunches it on a cleared task, while goSetting
 * opens another instance on top carrying the settings route.
 */
package com.jg.bag

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import com.jg.base.JGApplication
import com.jg.base.theme.JGTheme
import com.jg.bag.ui.page.EntryPage
import com.jg.bag.ui.page.Setting

class MainActivity : ComponentActivity() {

    var route:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        route = intent?.getStringExtra(ROUTE)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            JGTheme {
                // Any route other than exactly "setting", including null when no extra was passed,
                // falls through to EntryPage.
                if(route == "setting") {
                    Setting {
                        finish()
                    }
                }
                else {
                    EntryPage()
                }
            }
        }
    }

    companion object {
        private const val ROUTE: String = "route"

        fun startActivity() {
            val intent =Intent(JGApplication.get(),MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Combined with NEW_TASK, this removes every existing activity of the task, so the
            // entry page becomes the only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            JGApplication.get().startActivity(intent)
        }

        fun goSetting() {
            val intent =Intent(JGApplication.get(),MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ROUTE, "setting")
            JGApplication.get().startActivity(intent)
        }
    }
}
