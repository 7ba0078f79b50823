package app.screens

import androidx.databinding.ViewDataBinding
import app.ui.bindings.ImageViewHost

/**
 * The screen host: gives ScrollChangeListener the binding whose view model it updates.
 */
open class ScreenHolder(@JvmField val binding: ViewDataBinding) : ImageViewHost
