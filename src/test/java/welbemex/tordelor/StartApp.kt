package welbemex.tordelor

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.io.File
import welbemex.tordelor.application.TordelorApplication
import java.nio.file.Path

/**
 * The start, not a test (surefire's default names don't match it): runs the app from its launcher
 * against the stand-in site server, writes what is on screen to target/start.txt and saves a screenshot,
 * target/start.png.
 *
 *     mvn -q test -Dtest=StartApp [-Dsite=stubs/sites/classic.json] && cat target/start.txt
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TordelorApplication::class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppStart.run(Path.of(System.getProperty("site", "stubs/sites/classic.json"))) { screen, _ ->
            // Surefire keeps a test's output in target/surefire-reports, so the screen goes to a file.
            File("target/start.txt").writeText("$screen\nscreenshot: target/start.png\n")
            val view = screen.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
