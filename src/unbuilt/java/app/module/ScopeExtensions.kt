package app.module

import kotlin.reflect.KClass
import app.koin.KoinDefinition
import org.koin.ext.getFullName

/**
 * Adds clazz to the definition's secondary types and saves the factory under a key for that class,
 * so it can also be resolved as clazz. Returns the receiver for chaining.
 */
fun KoinDefinition<*>.registerScopedClass(clazz: KClass<*>): KoinDefinition<*> {
    factory.beanDefinition.secondaryTypes = factory.beanDefinition.secondaryTypes + clazz
    val qualifier = factory.beanDefinition.qualifier
    val scopeQualifier = factory.beanDefinition.scopeQualifier
    // Key format: "<class name>:<qualifier value>:<scope qualifier>"
    val mapping = "${clazz.getFullName()}:${qualifier?.value ?: ""}:$scopeQualifier"
    module.saveMapping(mapping, factory)
    return this
}
