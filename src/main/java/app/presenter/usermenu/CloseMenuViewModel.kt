/*
 * View model for the close row shown at the end of the user menu.
 */
package app.presenter.usermenu

import app.navigation.model.LayoutViewModel
import edu.ksom.webmobile.R

internal class CloseMenuViewModel (
    val title: String,
    val onClick: () -> Unit
) : LayoutViewModel(R.layout.close_user_menu_view_model)
