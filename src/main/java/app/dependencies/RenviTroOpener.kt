package app.dependencies

import app.renvitro.MutableRenviTro

internal class RenviTroOpener(private val dependencies: EntryPointDependenciesImpl) : (MutableRenviTro) -> Unit {
    override fun invoke(renviTro: MutableRenviTro) {
        // Looks up openRenviTro on the dependencies at call time, not at construction.
        dependencies.openRenviTro(renviTro)
    }
}
