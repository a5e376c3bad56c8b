/*
 * Gives entities their generated ids. Subclasses perform the inserts and return the ids, and the
 * assign methods write those ids into the same objects they return. Update and delete are left
 * wholly to subclasses.
 */
package app.db

import fr.weldavo.elverix.domain.BaseIdEntity

abstract class IdAssigner {

    protected abstract fun insertEntity(entity: BaseIdEntity): Long

    protected abstract fun insertEntities(entities: List<BaseIdEntity>): LongArray

    protected abstract fun insertEntityArray(entities: Array<BaseIdEntity>): LongArray

    fun assignId(entity: BaseIdEntity): BaseIdEntity {
        // The entity is changed in place, and the returned reference is the argument itself.
        entity.id = insertEntity(entity)
        return entity
    }

    // Inserts the entities and writes the generated ids back in order
    fun assignIds(entities: List<BaseIdEntity>): List<BaseIdEntity> {
        insertEntities(entities).forEachIndexed { i, id -> entities[i].id = id }
        return entities
    }

    fun assignIdsToArray(entities: Array<BaseIdEntity>): Array<BaseIdEntity> {
        // Ids are matched by position, so the returned array must follow the input order. A longer
        // result throws when indexing past the array, and a shorter one leaves the remaining ids
        // unchanged.
        insertEntityArray(entities).forEachIndexed { i, id -> entities[i].id = id }
        return entities
    }

    abstract fun update(entity: BaseIdEntity)

    abstract fun delete(entity: BaseIdEntity)

}
