package app.theme

/**
 * The argument order is top, end, bottom, start, clockwise from the top, which differs from
 * Android's left, top, right, bottom.
 */
data class Padding(
    @JvmField val top: Int,
    @JvmField val end: Int,
    @JvmField val bottom: Int,
    @JvmField val start: Int
) {
    // converts float pixel values into integer pixel values; missing values become 0
    constructor(top: Float?, end: Float?, bottom: Float?, start: Float?) :
            this(top?.toInt() ?: 0, end?.toInt() ?: 0, bottom?.toInt() ?: 0, start?.toInt() ?: 0)
}
