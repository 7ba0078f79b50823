/*
 * Pairs a content tab's configuration with a flow of its badge state, and starts with a hidden
 * badge when no flow is given. Equality and hashing use both fields, so two instances match only
 * when both their configurations and their badge flows are equal.
 */
package app.nav

import app.content.ContentTabConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class BottomTabConfiguration(
    val contentTabConfiguration: ContentTabConfiguration,
    val badgeConfiguration: Flow<BadgeState> = MutableStateFlow(BadgeState.Hidden)
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BottomTabConfiguration) return false

        if (contentTabConfiguration != other.contentTabConfiguration) return false
        // Calls the flow object's own equals; no badge values are collected or compared here.
        if (badgeConfiguration != other.badgeConfiguration) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contentTabConfiguration.hashCode()
        // Uses the same two fields as equals, so equal instances always hash alike.
        result = 31 * result + badgeConfiguration.hashCode()
        return result
    }

    override fun toString(): String {
        return "BottomTabConfiguration(" +
                "contentTabConfiguration=" + contentTabConfiguration +
                ", badgeConfiguration=" + badgeConfiguration +
                ')'
    }
}
