/*
 * Writes a MenuLink's fields into a Jackson ObjectNode and can be passed as a function. The link
 * and icon fields are stored under the keys url, image and imageAlt.
 */
package api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode

class MenuFooterNodeBuilder(
    private val menuLink: MenuLink
) : (ObjectNode) -> Unit {
    override fun invoke(objNode: ObjectNode) {
        objNode.put("id", menuLink.id)
        objNode.put("title", menuLink.title)
        objNode.put("subtitle", menuLink.subtitle)
        objNode.put("url", menuLink.linkUrl)
        objNode.put("image", menuLink.iconUrl)
        objNode.put("imageAlt", menuLink.iconImageDescription)
    }
}
