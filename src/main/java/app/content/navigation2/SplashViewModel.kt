/*
 * Binds the splash layout and carries no state of its own.
 */
package app.content.navigation2

import app.navigation.model.LayoutViewModel
import edu.ksom.webmobile.R

class SplashViewModel : LayoutViewModel(R.layout.splash_view_model)
