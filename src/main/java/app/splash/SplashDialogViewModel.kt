/*
 * Layout model the snackbar dialog inflates; each instance creates its own SplashViewModel.
 */
package app.splash

import app.content.navigation2.SplashViewModel
import app.navigation.model.LayoutViewModel
import edu.ksom.webmobile.R

class SplashDialogViewModel : LayoutViewModel(R.layout.splash_dialog_fragment_view_model) {
    val viewState = SplashViewModel()
}
