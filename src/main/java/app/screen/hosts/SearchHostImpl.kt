package app.screen.hosts

import androidx.databinding.ViewDataBinding
import app.ui.bindings.SearchHost

/**
 * The search host: gives SearchQueryListener the binding whose view model it serves.
 */
open class SearchHostImpl(val binding: ViewDataBinding) : SearchHost
