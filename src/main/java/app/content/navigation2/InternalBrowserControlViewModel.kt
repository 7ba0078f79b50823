/*
 * Holds the state of the in-app browser control bar. The view pushes BrowserCommand values into
 * commandChannel, and a consumer reads them through commands. The host sets the canGoBack,
 * canGoForward and canRefresh flags. The theme flow is exposed as LiveData, so it is collected
 * only while that LiveData has an active observer.
 */
package app.content.navigation2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import app.navigation.model.LayoutViewModel
import app.theme.InternalBrowserControlTheme
import edu.ksom.webmobile.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class InternalBrowserControlViewModel(
    internalBrowserControlTheme: Flow<InternalBrowserControlTheme>
) : LayoutViewModel(R.layout.internal_browser_control_view_model) {

    enum class BrowserCommand {
        GO_BACK, GO_FORWARD, OPEN_IN_EXTERNAL_BROWSER, REFRESH
    }

    /**
     * With replay = 0, a command sent while nothing collects is dropped and never replayed. The
     * unlimited extra buffer means tryEmit never fails while collectors exist.
     */
    val commandChannel = MutableSharedFlow<BrowserCommand>(
        replay = 0,
        extraBufferCapacity = Channel.UNLIMITED
    )
    val commands: Flow<BrowserCommand> = commandChannel

    val canGoBack = MutableLiveData<Boolean>(false)
    val canGoForward = MutableLiveData<Boolean>(false)
    val canRefresh = MutableLiveData<Boolean>(false)
    val browserControlTheme: LiveData<InternalBrowserControlTheme> = internalBrowserControlTheme.asLiveData()
}
