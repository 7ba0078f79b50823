/*
 * Checks how NavMenuAdapter flattens a MenuModel into list rows and how FooterAdapter appends one
 * clickable row after another adapter's rows. Sections turn into optional heading or spacer rows,
 * each followed by one row per link. The boolean constructor flag decides where a row keeps its
 * link's target.
 */
package app.navigation2

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import app.menu.MenuItem2
import app.menu.MenuModel
import app.menu.MenuSection
import app.renvitro.RenviTroCreator
import edu.ksom.webmobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NavMenuAdapterTest {
    /**
     * Themed with AppTheme so the row layouts inflate with the app's attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val parent = FrameLayout(context)
    /**
     * Uses the title as both id and title; the target is built from a local URL named after it.
     */
    private fun link(title: String, subtitle: String?) =
        MenuItem2(title, title, subtitle, RenviTroCreator.create("http://127.0.0.1:8765/$title/"), null, null)
    private val news = link("news", "What's new")
    /**
     * Four sections: untitled (home, news), titled but empty, untitled (events), and titled
     * (signin).
     */
    private val menu = MenuModel("Main", null, null, listOf(
        MenuSection(null, listOf(link("home", null), news)),
        MenuSection("Nothing", emptyList()),
        MenuSection(null, listOf(link("events", null))),
        MenuSection("Account", listOf(link("signin", null)))), null, null, null)

    private fun text(row: View, id: Int): TextView = row.findViewById(id)!!

    @Test
    fun sectionsBecomeHeadingsAndSpacersAndLinksBecomeRowsCarryingTheirTarget() {
        val adapter = NavMenuAdapter(menu, true)
        // home, news | spacer, events | "Account", signin; the empty section adds nothing
        assertEquals(6, adapter.count)
        // Type 0 is a link row and type 1 a spacer or heading; for example, position 2 is the
        // spacer before events and position 4 the Account heading.
        assertEquals(listOf(0, 0, 1, 0, 1, 0), (0 until 6).map { adapter.getItemViewType(it) })

        val row = adapter.getView(1, null, parent)
        assertEquals("news", text(row, R.id.navmenuItemTitle).text.toString())
        assertEquals("What's new", text(row, R.id.navmenuItemSubtitle).text.toString())
        assertEquals(View.VISIBLE, text(row, R.id.navmenuItemSubtitle).visibility)
        // In drawer mode (true) the target is kept under the left_drawer_list tag key, and the
        // plain tag stays null.
        assertSame(news.target, row.getTag(R.id.left_drawer_list))
        assertNull(row.tag)
        // Home has no subtitle, so its subtitle view is hidden.
        assertEquals(View.GONE, text(adapter.getView(0, null, parent), R.id.navmenuItemSubtitle).visibility)

        assertEquals("Account", (adapter.getView(4, null, parent) as TextView).text.toString())
        // The spacer row has no title view.
        assertEquals(null, adapter.getView(2, null, parent).findViewById<View>(R.id.navmenuItemTitle))

        // the user menu (not the drawer) keeps the target as the row's own tag
        assertSame(news.target, NavMenuAdapter(menu, false).getView(1, null, parent).tag)
    }

    @Test
    fun theFooterRowFollowsTheLinksAndItsClickRunsTheAction() {
        val inner = NavMenuAdapter(menu, false)
        var clicks = 0
        // The inner adapter's view-type count is passed in along with the footer layout, label and
        // click action.
        val adapter = FooterAdapter(inner, inner.viewTypeCount, R.layout.user_menu_close_button, "Close menu") { clicks++ }
        assertEquals(7, adapter.count)
        assertEquals("Close menu", adapter.getItem(6))
        // Positions before the footer pass straight through to the inner adapter.
        assertSame(inner.getItem(1), adapter.getItem(1))

        // laid out in a list the way the user-menu popup shows it
        val list = ListView(context).apply { this.adapter = adapter }
        // An exact 480x4000 size leaves room for all seven rows, so each one is laid out as a
        // child and the footer is child 6.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        assertEquals(7, list.childCount)
        list.getChildAt(6).performClick()
        assertEquals(1, clicks)
    }
}
