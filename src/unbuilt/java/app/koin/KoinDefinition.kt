/*
 * Immutable data pairing a KoinModule with a BeanFactory.
 */
package app.koin

import di.instance.BeanFactory
import module.KoinModule

data class KoinDefinition(val module: KoinModule, val factory: BeanFactory)
