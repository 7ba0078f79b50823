/*
 * Maps tab names to the pair of drawable names used for their unselected and selected icons. Most
 * tabs switch from an outline icon to a filled one. Search and menu use the same drawable for both
 * states, so their icon does not change when selected. Looking up any tab name not listed returns
 * null from the map.
 */
package app.nav

object IconConfigs {

    /**
     * These are resource names held as plain strings, not R references, so a renamed or missing
     * drawable is not caught at compile time. The names must be resolved to resource ids before
     * they can be shown.
     */
    private const val OUTLINE_HOME_WHITE_24DP = "outline_home_white_24dp"
    private const val HOME_WHITE_24DP = "home_white_24dp"
    private const val OUTLINE_CHAT_WHITE_24DP = "outline_chat_white_24dp"
    private const val CHAT_WHITE_24DP = "chat_white_24dp"
    private const val SEARCH_WHITE_24DP = "search_white_24dp"
    private const val OUTLINE_FAVORITES_WHITE_24DP =
        "outline_favorites_white_24dp"
    private const val FAVORITES_WHITE_24DP = "favorites_white_24dp"
    private const val APPS_WHITE_24DP = "apps_white_24dp"
    private const val OUTLINE_BADGE_WHITE_24DP = "outline_badge_white_24dp"
    private const val BADGE_WHITE_24DP = "badge_white_24dp"
    private const val OUTLINE_EVENT_AVAILABLE_WHITE_24DP =
        "outline_event_available_white_24dp"
    private const val EVENT_AVAILABLE_WHITE_24DP = "event_available_white_24dp"
    private const val OUTLINE_LOCATION_ON_WHITE_24DP =
        "outline_location_on_white_24dp"

    private const val LOCATION_ON_WHITE_24DP = "location_on_white_24dp"
    private const val OUTLINE_NOTIFICATIONS_WHITE_24DP =
        "outline_notifications_white_24dp"

    private const val NOTIFICATIONS_WHITE_24DP = "notifications_white_24dp"

    /**
     * Keys must match the tab names that callers look up, exactly and in lower case. To add a tab,
     * add its entry here with both an idle and a selected name. A tab without an entry gets null
     * and must be handled by the caller. Entries may reuse one constant for both states, as search
     * and menu do, when the icon should stay the same on selection.
     */
    val iconConfigurations = mapOf(
        "home" to
                IconConfig(
                    default = OUTLINE_HOME_WHITE_24DP,
                    active = HOME_WHITE_24DP
                ),
        "messages" to
                IconConfig(
                    default = OUTLINE_CHAT_WHITE_24DP,
                    active = CHAT_WHITE_24DP
                ),
        "search" to
                IconConfig(
                    default = SEARCH_WHITE_24DP,
                    active = SEARCH_WHITE_24DP
                ),
        "favorites" to
                IconConfig(
                    default = OUTLINE_FAVORITES_WHITE_24DP,
                    active = FAVORITES_WHITE_24DP
                ),
        "menu" to
                IconConfig(
                    default = APPS_WHITE_24DP,
                    active = APPS_WHITE_24DP
                ),
        "virtual_id" to
                IconConfig(
                    default = OUTLINE_BADGE_WHITE_24DP,
                    active = BADGE_WHITE_24DP
                ),
        "schedule_bookings" to
                IconConfig(
                    default = OUTLINE_EVENT_AVAILABLE_WHITE_24DP,
                    active = EVENT_AVAILABLE_WHITE_24DP
                ),
        "location" to
                IconConfig(
                    default = OUTLINE_LOCATION_ON_WHITE_24DP,
                    active = LOCATION_ON_WHITE_24DP
                ),
        "notifications" to
                IconConfig(
                    default = OUTLINE_NOTIFICATIONS_WHITE_24DP,
                    active = NOTIFICATIONS_WHITE_24DP
                ),
    )
}
