package app.content.navigation2

import app.renvitro.LinkInfo
import app.navigation.model.LayoutViewModel
import edu.ksom.webmobile.R

class WebContentViewModel(
    val webViewViewModel: WebViewViewModel2,
    val internalBrowserControl: InternalBrowserControlViewModel,
    requestRenviTro: LinkInfo,
) : LayoutViewModel(R.layout.web_content_view_model){
    /**
     * Uses the native browser only for visible URLs whose _renvitro_nativebrowser value is anything
     * but internal_page.
     */
    val nativeBrowser = requestRenviTro.isVisible &&
        requestRenviTro.getStringValue("_renvitro_nativebrowser") != "internal_page"
}
