/*
 * Copies a menu footer's four fields onto a given object node, storing siteUrl under the key
 * siteTextURL; a null value becomes JSON null.
 */
package api.sequencer

import com.fasterxml.jackson.databind.node.ObjectNode

class FooterJsonWriter(private val footer: MenuFooter): (ObjectNode)-> Unit {
    override fun invoke(footerNode: ObjectNode) {
        footerNode.put("html", footer.html)
        footerNode.put("siteText", footer.siteText)
        footerNode.put("siteTextURL", footer.siteUrl)
        footerNode.put("height", footer.height)
    }
}
