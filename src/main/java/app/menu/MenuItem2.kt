package app.menu

import app.renvitro.LinkInfo
import app.renvitro.MutableRenviTro
import app.renvitro.RenviTroCreator
import app.utils.textField
import com.fasterxml.jackson.databind.JsonNode

/**
 * One link of a menu, or of the navigation group links: where it leads (target) and its icon.
 */
class MenuItem2(
    @JvmField val id: String?,
    @JvmField val title: String?,
    @JvmField val subtitle: String?,
    @JvmField val target: MutableRenviTro?,
    @JvmField val linkInfo: LinkInfo?,
    @JvmField val contentDescription: String?
) {
    companion object {
        /** A link as the menus reply writes it: {id, title, subtitle, url, image, imageAlt}. */
        @JvmStatic
        fun fromJson(node: JsonNode): MenuItem2 = MenuItem2(
            node.textField("id"),
            node.textField("title"),
            node.textField("subtitle"),
            RenviTroCreator.create(node.textField("url")),
            RenviTroCreator.create(node.textField("image")),
            node.textField("imageAlt")
        )
    }
}
