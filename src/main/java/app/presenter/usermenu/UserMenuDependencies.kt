/*
 * Bundles what the user menu needs: a coroutine scope, resource access, a suspending activity
 * lookup, an optional theme and the callbacks for link clicks and opening a RenviTro.
 */
package app.presenter.usermenu

import androidx.appcompat.app.AppCompatActivity
import api.sequencer.MenuLink
import app.renvitro.MutableRenviTro
import app.utils.resources.ResourceProvider
import app.theme.UserMenuTheme
import kotlinx.coroutines.CoroutineScope

class UserMenuDependencies (
    val coroutineScope: CoroutineScope,
    val resourceProvider: ResourceProvider,
    val getActivity: suspend () -> AppCompatActivity,
    val onClickMenuLink: (menuLink: MenuLink) -> Unit,
    val getUserMenuTheme: () -> UserMenuTheme?,
    val openRenviTro: (url: MutableRenviTro) -> Unit
)
