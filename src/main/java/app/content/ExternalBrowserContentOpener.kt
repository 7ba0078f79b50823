/*
 * Opens a URL by starting an ACTION_VIEW intent from the supplied activity, inside the given
 * coroutine scope.
 */
package app.content

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ExternalBrowserContentOpener(
    private val coroutineScope: CoroutineScope,
    private val getActivity: suspend () -> AppCompatActivity,
) {
    fun open(url: String) {
        // open returns at once; the suspending activity lookup runs later.
        coroutineScope.launch {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            getActivity().startActivity(intent)
        }
    }
}
