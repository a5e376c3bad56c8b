package di.instance

import app.koin.BeanDefinition

/**
 * Factory that creates a new instance on every request.
 */
class FactoryInstance(beanDefinition: BeanDefinition) : BeanFactory(beanDefinition) {
    /**
     * Every call goes to resolve, so nothing is kept between requests.
     */
    override fun create(context: InstanceContext) = resolve(context)
}
