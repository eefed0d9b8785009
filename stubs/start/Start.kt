// The start: launches the app as Android's launcher does, under Robolectric (the app's host), against the stand-in
// servers, and reports what the screen shows (its texts, and target/start.png). Run: see README.
package stubs.start

import android.graphics.Bitmap
import android.graphics.Canvas
import com.soldaria.ben.activities.MainActivity
import com.soldaria.ben.activities.MainBen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen
class Start {
    @Test
    fun start() {
        Host.boot(System.getProperty("ben.token", "cliente-token-0001"))
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val main = Host.next(splash) ?: error("The app stayed on its first screen: ${Host.texts(splash)}")
        Host.runUntil { main is MainBen && Host.texts(main).size > 5 }
        Host.settle(2000) // the images arrive
        println("Screen ${main.javaClass.simpleName}:")
        Host.texts(main).forEach { println("  $it") }
        val view = main.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
