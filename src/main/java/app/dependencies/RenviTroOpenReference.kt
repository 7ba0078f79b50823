/*
 * Forwards a MutableRenviTro to dependencies.openRenviTro as a (MutableRenviTro) -> Unit callback.
 */
package app.dependencies

import app.renvitro.MutableRenviTro

class RenviTroOpenReference(private val dependencies: EntryPointDependencies2) :
    (MutableRenviTro) -> Unit {
    override fun invoke(renviTro: MutableRenviTro) = dependencies.openRenviTro(renviTro)
}
