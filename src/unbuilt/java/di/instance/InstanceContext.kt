/*
 * Carries one lookup request, made up of the wanted class, optional qualifier and parameters,
 * together with its logger and scope. copyWithScope retargets the request at another scope and
 * fills resolved from that scope.
 */
package di.instance

import app.naming.NameValue
import app.naming.ResolvedDefinition
import app.di.parameters.ParameterList
import app.reflect.nameOf
import app.scope.Scope
import di.logger.Logger

class InstanceContext(
    val logger: Logger,
    val scope: Scope,
    val clazz: kotlin.reflect.KClass<*>,
    val qualifier: NameValue? = null,
    val parameters: ParameterList? = null
) {
    /**
     * Reads t:'Foo' - q:'null' when there is no qualifier.
     */
    val description = "t:'${clazz.nameOf()}' - q:'$qualifier'"

    var resolved: ResolvedDefinition? = null

    fun copyWithScope(s: Scope): InstanceContext {
        return InstanceContext(logger, s, clazz, qualifier, parameters).apply {
            resolved = s.resolved()
        }
    }
}
