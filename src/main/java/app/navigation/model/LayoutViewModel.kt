/*
 * Base view model carrying the layout resource id from which its view is inflated.
 */
package app.navigation.model

import androidx.lifecycle.ViewModel

open class LayoutViewModel(val layoutId: Int) : ViewModel()
