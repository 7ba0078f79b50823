package app.utils.constants

/**
 * URLs in the app's own package scheme lead back into the app (a sign-in return that the browser
 * hands back, an account page) and never open in the site's tabs.
 */
object Constants {
    const val PLAIN_URL_NO_TABS = "edu.ksom.webmobile://"
    const val ACCOUNT_PREFIX = PLAIN_URL_NO_TABS + "account"
    const val loginUrl = PLAIN_URL_NO_TABS + "login"
}
