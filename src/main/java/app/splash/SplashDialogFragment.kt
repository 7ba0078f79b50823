package app.splash

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.utils.dismissWithArgs
import app.extensions.ScrollState
import c.p.c.c_2
import edu.ksom.webmobile.R

class SplashDialogFragment : c_2() {

    var onDismissCallback: (() -> Unit)? = null

    override fun L(context: Context) {
        super.L(context)
        // Runs after super.L on every call; the callback stays set, so a later L call runs it
        // again.
        onDismissCallback?.invoke()
    }

    override fun O(savedInstanceState: Bundle?) {
        super.O(savedInstanceState)
        J0(0, R.style.obscure_screen_dialog)
    }

    override fun R(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.splash, container, false).apply {
            // The safe call lets a splash layout without splashBusyBox inflate without throwing.
            findViewById<View>(R.id.splashBusyBox)?.visibility = View.GONE
        }
    }

    override fun E0() {
        // Routes through dismissWithArgs, passing the shared ScrollState.
        dismissWithArgs(ScrollState.instance)
    }

    companion object
}
