/*
 * Wraps a shown snackbar so callers can dismiss it later.
 */
package app.snackbar

import com.google.android.material.snackbar.Snackbar

class SnackbarDismisser(val snackbar: Snackbar) {
  fun dismiss() {
    snackbar.dismiss()
  }
}
