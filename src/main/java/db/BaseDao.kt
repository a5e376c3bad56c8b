package db

import fr.weldavo.elverix.domain.BaseIdEntity

/**
 * Base of the DAOs whose generated implementation works on [BaseIdEntity]; inserts write the new
 * id back onto the entity.
 */
abstract class BaseDao<T : BaseIdEntity> {

    abstract fun insertAndReturnId(entity: BaseIdEntity): Long

    abstract fun insertArray(entities: Array<BaseIdEntity>): LongArray

    protected abstract fun insertList(entities: List<BaseIdEntity>): LongArray

    abstract fun update(entity: BaseIdEntity)

    abstract fun delete(entity: BaseIdEntity)

    fun insert(entity: T): T {
        entity.id = insertAndReturnId(entity)
        return entity
    }
}
