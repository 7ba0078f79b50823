package app.menu

/**
 * The navigation menu's site search form: the query goes to url as the queryParam parameter.
 */
class MenuHeader(@JvmField val url: String?, @JvmField val queryParam: String?, @JvmField val placeholder: String)
