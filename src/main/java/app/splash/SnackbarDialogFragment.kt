package app.splash

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.content.CustomSnackbar
import app.dependencies.DependenciesHolder
import app.dependencies.EntryPointDependencies
import app.utils.inflateViewModelView
import c.p.c.c_2
import edu.ksom.webmobile.R
import welbemex.tordelor.application.TordelorApplication

class SnackbarDialogFragment : c_2() {

    var onDismissCallback: (() -> Unit)? = null
    lateinit var dependencies: EntryPointDependencies

    override fun L(context: Context) {
        super.L(context)
        // Must be set here, before R reads it; the cast throws unless the application is a
        // TordelorApplication.
        dependencies = DependenciesHolder.getDependencies(context.applicationContext as TordelorApplication)
        onDismissCallback?.invoke()
        // Cleared after the first run, so the callback fires at most once per fragment.
        onDismissCallback = null
    }

    override fun O(savedInstanceState: Bundle?) {
        super.O(savedInstanceState)
        J0(0, R.style.obscure_screen_dialog)
    }

    override fun R(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No view is built when i() yields null.
        val activity = i() ?: return null

        val viewModel = SplashDialogViewModel()
        val view = inflateViewModelView(activity, viewModel, container)
        val dataStore = dependencies.getDataStore()
        // The cast throws if the inflated root is not a ViewGroup.
        val snackbar = CustomSnackbar.make(view as ViewGroup, -2, dataStore).apply {
            setAnchorView(R.id.snackbar_anchor)
        }
        // The observer follows the activity's lifecycle, and each R call adds another one.
        dataStore.connectedLiveData.observe(activity, OfflineSnackbarObserver(snackbar))

        return view
    }

    companion object
}
