package app.splash

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.utils.dismissWithArgs
import app.extensions.ScrollState
import edu.ksom.webmobile.R

class SplashDialogFragment : DialogFragment() {

    var onDismissCallback: (() -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super.onAttach on every call; the callback stays set, so a later attach runs it
        // again.
        onDismissCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.obscure_screen_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.splash, container, false).apply {
            // The safe call lets a splash layout without splashBusyBox inflate without throwing.
            findViewById<View>(R.id.splashBusyBox)?.visibility = View.GONE
        }
    }

    override fun dismiss() {
        // The lock can end while the app is in the background, so dismissing allows state loss.
        dismissWithArgs(ScrollState.Expanded)
    }

    companion object
}
