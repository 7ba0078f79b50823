/*
 * Declares an empty marker interface; DrawerStateListener casts its instances to DrawerHostImpl.
 */
package app.ui.bindings

interface DrawerHost {

}
