/*
 * Checks two string and cookie helpers against the real platform classes: cookies synced into the
 * WebView CookieManager, and keyword highlighting that places ForegroundColorSpans where the
 * keyword text occurs literally.
 */
package com.lorsato.utils.common

import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.webkit.CookieManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import okhttp3.Cookie
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CommonTest {
    @Test
    fun syncedCookieKeepsItsExpiryAndAddsNoOther() {
        // The cookie expires one hour from now, so it is still live when read back; getCookie
        // returns only name=value pairs, so an exact "token=t1" also shows that no other cookie
        // was added for the domain.
        val hour = System.currentTimeMillis() + 3_600_000
        CookieUtil.syncCookies(listOf(Cookie.Builder().domain("m.example").name("token").value("t1").expiresAt(hour).build()))
        assertEquals("token=t1", CookieManager.getInstance().getCookie("m.example"))
    }

    @Test
    fun highlightsTheKeywordAsPlainText() {
        fun spans(s: SpannableString) = s.getSpans(0, s.length, ForegroundColorSpan::class.java).map { s.getSpanStart(it) to s.getSpanEnd(it) }
        // The keyword is matched as plain text, not as a pattern: "(b" sits at 2..4 in "a.(b". An
        // empty keyword gives no span, and among several keywords the empty one is skipped while
        // "." marks 1..2.
        assertEquals(listOf(2 to 4), spans(StringUtil.setHighLightKeyWord(Color.RED, "a.(b", "(b")))
        assertEquals(listOf<Pair<Int, Int>>(), spans(StringUtil.setHighLightKeyWord(Color.RED, "ab", "")))
        assertEquals(listOf(1 to 2), spans(StringUtil.setHighLightKeyWord(Color.RED, "a.(b", ".", "")))
    }
}
