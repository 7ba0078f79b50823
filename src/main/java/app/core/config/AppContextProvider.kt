package app.core.config

import android.content.Context
import app.network.page.PushRegistrationRequest

/** Sends this device's push registration to the site's messaging module. */
class AppContextProvider(private val context: Context) : () -> Unit {
    override fun invoke() {
        PushRegistrationRequest(context, "register").fetch()
    }
}
