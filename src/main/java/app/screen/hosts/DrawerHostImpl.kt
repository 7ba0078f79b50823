package app.screen.hosts

import app.ui.bindings.DrawerHost

/**
 * The drawer host that DrawerStateListener reports the drawer's open state to.
 */
abstract class DrawerHostImpl : DrawerHost {
    abstract fun setDrawerOpen(open: Boolean)
}
