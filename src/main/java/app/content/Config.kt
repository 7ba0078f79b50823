package app.content

import app.renvitro.MutableRenviTro

/**
 * copy() keeps the same MutableRenviTro instance, so changes show through both copies.
 */
data class Config(
    val rootRenviTro: MutableRenviTro,
)
