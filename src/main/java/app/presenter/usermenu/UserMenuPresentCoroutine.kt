/*
 * Builds the user menu as a popup anchored below a view in the current activity and shows it.
 * present() gets the activity and sizes a focusable popup. It uses the supplied theme, or builds a
 * fallback from default resources. It wraps the optional user footer in a view model, then on the
 * main thread inflates a UserMenuViewModel into the popup and shows it. The popup's dismiss is
 * passed to both the footer and the menu content, so clicks in either close the popup.
 */
package app.presenter.usermenu

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import api.sequencer.MenuFooter
import api.sequencer.UserMenuApiResponse
import app.content.navigation2.FooterTheme
import app.content.navigation2.NavigationMenuFooterViewModel
import app.content.navigation2.ThemedMenuFooter
import app.theme.CommonMenuTheme
import app.theme.Padding
import app.theme.UserMenuTheme
import app.utils.inflateViewModelView
import app.utils.isAccessibilityEnabled
import edu.ksom.webmobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserMenuPresentCoroutine(
    private val presenter: UserMenuDependencies,
    private val user: MenuFooter?,
    private val userMenu: UserMenuApiResponse
) {
    /**
     * Returns without showing anything if the activity has no view with id anchor. Work before
     * withContext runs on the caller's dispatcher; only inflating and showing the view are moved
     * to the main thread.
     */
    suspend fun present() {

        //get activity
        val activity = presenter.getActivity()

        //get view to anchor to
        val view = activity.findViewById<View>(R.id.anchor) ?: return

        //build popup
        val popupWindow = PopupWindow()

        //set width
        popupWindow.width = presenter.resourceProvider.getDimension(R.dimen.user_menu_width).toInt()

        //set height
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

        //set focusable
        popupWindow.isFocusable = true

        // The fallback theme starts from CommonMenuTheme's default, built with 16, and copies its
        // heading, link and footer values, adding its own background drawable and popup padding.
        val theme = presenter.getUserMenuTheme() ?: CommonMenuTheme.defaultTheme(presenter.resourceProvider, 16).run {
            val customBackgroundColor =
                presenter.resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor)

            //set background drawable
            val bg_usermenu = presenter.resourceProvider.resources.getDrawable(R.drawable.bg_usermenu)
            // MULTIPLY blends the default nav menu color into the bg_usermenu drawable, tinting it
            // while its transparent areas stay transparent.
            bg_usermenu.colorFilter = PorterDuffColorFilter(customBackgroundColor, PorterDuff.Mode.MULTIPLY)

            // The menuPadding integer fills the first and third Padding arguments, and 4 fills the
            // second and fourth.
            val popupMenuPadding = presenter.resourceProvider.resources.getInteger(R.integer.menuPadding).run {
                Padding(this, 4, this, 4)
            }

            UserMenuTheme(
                popupMenuBackground = bg_usermenu,
                popupMenuPadding = popupMenuPadding,

                headingPadding = headingPadding,
                headingTextColor = headingTextColor,
                headingBackgroundColor = headingBackgroundColor,
                linkBackgroundColor = linkBackgroundColor,
                linkColor = linkColor,
                linkSelectedColor = linkSelectedColor,
                linkSecondaryColor = linkSecondaryColor,
                linkTextSize = linkTextSize,
                linkSecondaryTextSize = linkSecondaryTextSize,
                linkContainerPaddingIfIconVisible = linkContainerPaddingIfIconVisible,
                linkContainerPaddingIfIconNotVisible = linkContainerPaddingIfIconNotVisible,
                footerTextColor = footerTextColor
            )
        }

        //build footer
        val footer = user?.let { footer ->

            val footerTheme = FooterTheme(
                backgroundColor = theme.linkBackgroundColor,
                linkColor = theme.linkColor,
                textColor = theme.footerTextColor,
            )

            val themedMenuFooter = ThemedMenuFooter(
                menuFooter = footer,
                theme = footerTheme
            )

            NavigationMenuFooterViewModel(
                themedMenuFooter = themedMenuFooter
            ) { url ->
                presenter.openRenviTro(url)
                // Dismissing after handing the URL to openRenviTro closes the menu once the footer
                // link has been opened.
                popupWindow.dismiss()
            }
        }

        //switch to the main thread
        withContext(Dispatchers.Main) {

            //build view
            val contentView = inflateViewModelView(activity, UserMenuViewModel(
                    resourceProvider = presenter.resourceProvider,
                    userMenu = userMenu,

                    theme = theme,
                    isCloseable = activity.isAccessibilityEnabled(),

                    onClickLink = presenter.onClickMenuLink,
                    dismissMenu = popupWindow::dismiss,

                    header = footer
                ),
                null
            )

            //set view
            popupWindow.contentView = contentView

            //anchor to view
            popupWindow.showAsDropDown(view)
        }
    }
}
