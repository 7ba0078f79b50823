package app.dependencies

import app.renvitro.RenviTro

internal class RenviTroOpener(private val dependencies: EntryPointDependenciesImpl) : (RenviTro) -> Unit {
    override fun invoke(renviTro: RenviTro) {
        // Looks up openRenviTro on the dependencies at call time, not at construction.
        dependencies.openRenviTro(renviTro)
    }
}
