package com.jg.bag

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jg.bag.standin.SignInStandInRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): Robolectric hosts the app. JGZXApp boots, the sign-in stand-in starts and the app is
 * pointed at it (StandInEnv), MainActivity opens as the launcher opens it,
 * the first screen's texts are printed and its windows, drawn in order, are written to target/start-screen.png.
 * Left out of the test run; `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0)
    val standIn = SignInStandInRule(listOf("cdn.storefront.example", "static.shopcdn.example"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waits for the first composition so the texts exist before they are read.
        rule.waitForIdle()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
            node.children.forEach(::walk)
        }
        // The unmerged tree prints every text node, including those merged into a parent.
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)

        val decor = rule.activity.window.decorView
        // The image takes the activity window's size, so parts of other windows outside it are cut
        // off.
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        val windows = WindowManagerGlobal.getInstance()
        // Windows are drawn in the order they were added, so a dialog lands over the activity.
        windows.viewRootNames.map { windows.getRootView(it) }.forEach { view ->
            if (view !== decor) canvas.drawColor(Color.argb(100, 0, 0, 0)) // a dialog dims what lies below it
            // Each window is shifted to its position on screen before it is drawn.
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); view.draw(canvas); canvas.restore()
        }
        // The path is relative to the working directory.
        val file = File("target/start-screen.png")
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
