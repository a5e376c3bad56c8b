package di.instance

import app.koin.BeanDefinition
import org.koin.mp.KoinPlatformTools

/**
 * Keeps one shared instance, created on the first request.
 */
class SingleInstance(beanDefinition: BeanDefinition) : BeanFactory(beanDefinition) {
    private var instance: Any? = null

    private fun getInstance(): Any {
        return instance
            ?: throw IllegalStateException("Single instance created couldn't return value")
    }

    private fun createIfAbsent(instance: SingleInstance, context: InstanceContext) {
        with(instance) {
            if (!hasInstance(context)) {
                this.instance = resolve(context)
            }
        }
    }

    override fun resolve(context: InstanceContext): Any {
        // Returns the stored instance when one exists. Otherwise it defers to the base resolve
        // without storing the result here.
        return instance?.let { getInstance() } ?: super.resolve(context)
    }

    /**
     * The check and the store run inside KoinPlatformTools.synchronized(this), so concurrent first
     * requests see a single stored instance. getInstance throws only if nothing was stored.
     */
    override fun create(context: InstanceContext) =
        KoinPlatformTools.synchronized(this) { createIfAbsent(this, context) }.run { getInstance() }

    fun hasInstance(context: InstanceContext) = instance != null
}
