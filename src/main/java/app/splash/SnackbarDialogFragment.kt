package app.splash

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.content.ContentSnackbar
import app.dependencies.DependenciesHolder
import app.dependencies.EntryPointDependencies
import app.utils.inflateViewModelView
import edu.ksom.webmobile.R
import welbemex.tordelor.application.TordelorApplication

class SnackbarDialogFragment : DialogFragment() {

    var onDismissCallback: (() -> Unit)? = null
    lateinit var dependencies: EntryPointDependencies

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must be set here, before onCreateView reads it; the cast throws unless the application is a
        // TordelorApplication.
        dependencies = DependenciesHolder.getDependencies(context.applicationContext as TordelorApplication)
        onDismissCallback?.invoke()
        // Cleared after the first run, so the callback fires at most once per fragment.
        onDismissCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.obscure_screen_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No view is built when there is no activity.
        val activity = activity ?: return null

        val viewModel = SplashDialogViewModel()
        val view = inflateViewModelView(activity, viewModel, container)
        val dataStore = dependencies.dataStore
        // The cast throws if the inflated root is not a ViewGroup.
        val snackbar = ContentSnackbar.make(view as ViewGroup, -2, dataStore).apply {
            setAnchorView(R.id.snackbar_anchor)
        }
        // The observer follows the view's lifecycle and is removed when the view is destroyed.
        dataStore.connectedLiveData.observe(viewLifecycleOwner, OfflineSnackbarObserver(snackbar))

        return view
    }

    companion object
}
