package welbemex.tordelor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import welbemex.tordelor.content.TordelorContentActivity
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppStartTest {
    @Test
    fun theLauncherAsksTheSiteAndShowsItsHomePageOnTheContentScreen() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            assertEquals(TordelorContentActivity::class.java, screen.activity.javaClass)
            assertEquals(server.rootUrl() + "home/?_renvitro_type=web", screen.url)
            assertTrue(screen.html, screen.html!!.contains("<p>Welcome to Sample University.</p>"))
        }
    }

    @Test
    fun aLinkInThePageOpensTheLinkedPageOnTheContentScreen() {
        AppStart.run(Path.of("stubs/sites/classic.json")) { screen, server ->
            val news = AppStart.tap(screen, server.rootUrl() + "news/")
            assertEquals(TordelorContentActivity::class.java, news.activity.javaClass)
            assertTrue(news.html.toString(), news.html.toString().contains("The library opens late this week"))
        }
    }
}
