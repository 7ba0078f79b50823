package app.menu

/**
 * A titled group of menu items; the title may be null.
 */
class MenuSection(@JvmField val title: String?, @JvmField val items: List<MenuItem2>)
