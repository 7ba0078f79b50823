/*
 * Shows a snackbar on the current activity's content view and returns a handle for dismissing it.
 * The activity is fetched first, on the caller's dispatcher. All view work then runs on the main
 * dispatcher. The config supplies the text, the duration, an optional animated progress spinner
 * and an optional action button.
 */
package app.snackbar

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import edu.ksom.webmobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TransientMessageHelper(
  private val getCurrentActivity: suspend () -> AppCompatActivity,
  private val duration: Int?
) {
  suspend fun show(config: Config): SnackbarDismisser {
    val activity = getCurrentActivity()
    val snackbarDuration =
      when (config.length) {
        Length.Short -> BaseTransientBottomBar.LENGTH_INDEFINITE
        Length.Long -> BaseTransientBottomBar.LENGTH_LONG
      }

    return withContext(Dispatchers.Main) {
      // The !! throws if the activity has no content view.
      val content: View = activity.findViewById<View>(android.R.id.content)!!

      val snackbar =
        Snackbar.make(
          content,
          config.message ?: "",
          snackbarDuration
        )

      try {
        // A non-null constructor duration overrides the one chosen from the config length.
        duration?.also { snackbar.duration = it }
        configureSnackbar(snackbar, config)
        snackbar.show()
      } catch (e: IllegalArgumentException) {
        // Ignored: the snackbar is simply not shown.
      }

      // Returned even when showing threw, so the caller still gets a snackbar it can dismiss.
      SnackbarDismisser(snackbar)
    }
  }

  /**
   * The defaults give a short, text-only snackbar with no spinner and no action.
   */
  data class Config(
    val message: String? = null,
    val isProgress: Boolean = false,
    val length: Length = Length.Short,
    val action: Action? = null
  )

  data class Action(
    val message: String?,
    val execute: () -> Unit
  )

  sealed class Length {
    object Short : Length()
    object Long : Length()
  }

  private companion object {
    fun configureSnackbar(
      snackbar: Snackbar,
      config: Config
    ) {
      // The spinner goes into the parent of the snackbar text view; if that view or its parent is
      // missing, nothing is added.
      if (config.isProgress) {
        (snackbar.view.findViewById<View>(R.id.snackbar_text)?.parent as? ViewGroup)?.let { contentView ->
          val progressSpinner = LayoutInflater.from(snackbar.context)
            .inflate(R.layout.snackbar_progress_spinner, contentView, false)
            .let { spinnerView ->
              val progressBar = spinnerView.findViewById<ImageView?>(R.id.progress_spinner)

              (progressBar?.drawable as? AnimationDrawable)?.start()

              return@let spinnerView
            }

          // Index 0 places the spinner before the text inside that parent.
          contentView.addView(progressSpinner, 0)
        }
      }

      // Only a configured action adds a button, wired through SnackbarActionListener with the
      // action's callback.
      config.action?.also { action ->
        snackbar.setAction(action.message, SnackbarActionListener(action.execute))
      }
    }
  }
}
