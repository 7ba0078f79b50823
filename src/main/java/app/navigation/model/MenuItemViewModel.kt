/*
 * Describes one navigation menu entry: an id, an optional title, optional default and selected
 * icon drawables, and an optional click action that receives the item itself. Equality and hashing
 * cover those five constructor values but not the mutable enabled flag. As a result, two entries
 * built from the same values count as the same item in diffs and hash-based collections.
 */
package app.navigation.model

import androidx.annotation.DrawableRes

class MenuItemViewModel(
    val id: Int,
    val title: String?,
    @DrawableRes val defaultIconDrawableId: Int?,
    @DrawableRes val selectedIconDrawableId: Int?,
    val action: ((MenuItemViewModel) -> Unit)?
) {

    /**
     * Left out of equals and hashCode, so toggling it never changes an item's equality or its
     * hash.
     */
    var enabled: Boolean = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MenuItemViewModel) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (defaultIconDrawableId != other.defaultIconDrawableId) return false
        if (selectedIconDrawableId != other.selectedIconDrawableId) return false
        // Function objects without their own equals, such as OnClickMenuItemReference, compare by
        // reference. Two items built with separate handler instances are therefore unequal, even
        // when all other fields match.
        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // A null field contributes 0, which keeps hashing consistent with equals treating two
        // nulls as equal.
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (defaultIconDrawableId?.hashCode() ?: 0)
        result = 31 * result + (selectedIconDrawableId?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MenuItemViewModel(" +
                "id=" + id +
                ", title=" + title +
                ", defaultIconDrawableId=" + defaultIconDrawableId +
                ", selectedIconDrawableId=" + selectedIconDrawableId +
                ", action=" + action +
                ')'
    }

}
