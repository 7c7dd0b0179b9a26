/*
 * Hosts a WebFragment whose address and display options come from the launching intent. onCreate
 * first tries a JSON string extra named params, taking url, debug_mode and showNavigation from it
 * each when present and from the matching plain extra otherwise. Any failure while parsing falls
 * back to the plain extras only. The fragment is added only on first creation, under a fixed tag.
 */
package com.jg.bag

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.JsonParser
import com.jg.bag.ui.WebFragment
import com.jg.base.JGApplication
import java.util.Objects

class WebActivity : AppCompatActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        if (intent == null) {
            return
        }
        var url: String?
        var debugMode: Boolean
        var showNavigation: Boolean
        try {
            val params =
                JsonParser.parseString(Objects.requireNonNull(intent.getStringExtra("params"))).asJsonObject
            if (params != null) {
                val urlElement = params["url"]
                url = if (urlElement != null) urlElement.asString else intent.getStringExtra("url")
                val debugModeElement = params["debug_mode"]
                debugMode = debugModeElement?.asBoolean ?: intent.getBooleanExtra("debug_mode", false)
                val showNavigationElement = params["showNavigation"]
                showNavigation = showNavigationElement?.asBoolean ?: intent.getBooleanExtra("showNavigation", true)
            } else {
                url = intent.getStringExtra("url")
                debugMode = intent.getBooleanExtra("debug_mode", false)
                showNavigation = intent.getBooleanExtra("showNavigation", true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            url = intent.getStringExtra("url")
            debugMode = intent.getBooleanExtra("debug_mode", false)
            showNavigation = intent.getBooleanExtra("showNavigation", true)
        }
        // After recreation the fragment manager restores the existing fragment, so adding again
        // would stack a second copy; an empty url adds nothing and leaves the container empty.
        if (url.isNullOrEmpty() || savedInstanceState != null) {
            return
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.container, buildFragment(url, showNavigation, debugMode),
                FRAGMENT_TAG
            )
            .commit()
    }

    private fun buildFragment(url: String, showNavigation: Boolean, debugMode: Boolean): Fragment {
        return WebFragment.newInstance(url, true, showNavigation, debugMode)
    }

    companion object {
        private const val FRAGMENT_TAG = "WebFragment"


        /**
         * Sends no params extra, so the url always takes the plain-extra path; with
         * clearBeforeActivity the web page replaces every activity in the task.
         */
        fun startActivity(url: String, showNavigation: Boolean = true,clearBeforeActivity: Boolean = false) {
            val intent = Intent(JGApplication.get(), WebActivity::class.java)
            intent.putExtra("url", url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if(clearBeforeActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            intent.putExtra("showNavigation", showNavigation)
            JGApplication.get().startActivity(intent)
        }
    }
}
