package app.snackbar

import android.view.View

/**
 * Runs the snackbar action's execute when its button is tapped.
 */
class SnackbarActionListener(private val execute: () -> Unit) : View.OnClickListener {
  override fun onClick(v: View?) {
    execute()
  }
}
