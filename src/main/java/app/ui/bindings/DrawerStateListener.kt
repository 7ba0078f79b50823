/*
 * Tells its host whether the drawer is open or closed, and ignores slide and state-change events.
 */
package app.ui.bindings

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.screen.hosts.DrawerHostImpl

/**
 * The host must be a DrawerHostImpl, because both open and close callbacks cast to it.
 */
class DrawerStateListener(
    private val host: DrawerHost
) : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerOpened(drawerView: View) {
        (host as DrawerHostImpl)
            .setDrawerOpen(open = true)
    }

    override fun onDrawerClosed(drawerView: View) {
        (host as DrawerHostImpl)
            .setDrawerOpen(open = false)
    }

    override fun onDrawerStateChanged(newState: Int) {
    }
}
