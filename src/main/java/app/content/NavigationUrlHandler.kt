package app.content

import app.utils.textField
import app.renvitro.RenviTroCreator
import app.utils.nullIfBlank
import app.utils.parseJsonTree
import app.web.JavascriptBridge

/**
 * Records link clicks and form submissions of the web view.
 */
class NavigationUrlHandler : JavascriptBridge.BridgeListener {
    /**
     * Derived from the last clicked link, or null if that link was blank.
     */
    var url: String? = null

    /**
     * Set to true once a GET form has been submitted.
     */
    var isGetRequest : Boolean = false

    var isPostRequest : Boolean = false

    /**
     * The internal "_renvitro_navigationparent" specified on the request if available
     */
    var navigationParent : String? = null

    override fun onLinkClick(link: String) {
        // Stores the module of the link rather than the link; a blank link clears it.
        url = link.nullIfBlank()?.let {
            RenviTroCreator.create(it)?.module
        }
    }

    override fun onSubmit(contents: JavascriptBridge.FormRequestContents) {
        when (contents.mMethod) {
            "GET" -> {
                // Never reset here, so it stays true after the first GET submit.
                isGetRequest = true
            }
            "POST" -> {
                // A POST without JSON sets this to null, replacing any earlier value.
                navigationParent = contents.mJson?.let {
                    it.parseJsonTree().textField("_renvitro_navigationparent")
                }
            }
            else -> return
        }
    }

    override fun onAjax(contents: JavascriptBridge.AjaxRequestContents) {
        // Ajax requests are ignored.
    }
}
