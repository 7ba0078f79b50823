package app.content

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

/**
 * What work on the current screen needs: the scope it runs in and a way to wait for the current activity.
 */
class ActivityProvider(
    val scope: CoroutineScope,
    val getActivity: suspend () -> AppCompatActivity
)
