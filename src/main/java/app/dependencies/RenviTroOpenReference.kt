package app.dependencies

import app.renvitro.RenviTro

class RenviTroOpenReference(private val dependencies: EntryPointDependencies2) :
    (RenviTro) -> Unit {
    /**
     * Opening is left entirely to the dependencies object; this class holds no state of its own.
     */
    override fun invoke(renviTro: RenviTro) = dependencies.openRenviTro(renviTro)
}
