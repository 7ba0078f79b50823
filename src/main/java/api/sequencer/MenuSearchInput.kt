package api.sequencer

/**
 * The site search form of the navigation menu: the query goes to actionUrl as the parameter name.
 */
data class MenuSearchInput(
    val actionUrl: String?,
    val name: String?,
    val placeholder: String?
)
