package app.module

import org.koin.core.module.Module

/**
 * Creates a Koin Module with the given flag, applies the declaration block to it and returns it.
 */
inline fun buildModule(
    isEnabled: Boolean = false,
    moduleDeclaration: (Module) -> Unit
): Module {
    val module = Module(isEnabled)
    moduleDeclaration(module)
    return module
}
