package cn.fenririx.confession.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): opens the app as a user does, in Robolectric against the stand-in
 * service, and saves what the screen shows as PNG files under target/, printing their paths.
 * Not a test of its own (surefire's default names leave it out): `-Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForText(text("agreeAndContinue"))
        save("start")
        compose.onNodeWithText(text("agreeAndContinue")).performClick()
        compose.waitForText(text("settings"))
        save("tabs")
    }

    private fun save(name: String) {
        val file = File(System.getProperty("user.dir"), "target/screen-$name.png")
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: ${file.absolutePath}")
    }
}
