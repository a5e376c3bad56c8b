// Stand-in for AndroidX Room's TableInfo (not served here): a table's schema, read with PRAGMAs and compared leniently.
package androidx.room.util

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import java.util.Locale

/**
 * A table's columns, foreign keys and indices. Two TableInfos are equal when they have the same
 * name, the same columns (see [Column.equals]), the same foreign keys and, when both sides know
 * them (non-null), the same indices.
 */
class TableInfo(
    val name: String,
    val columns: Map<String, Column>,
    val foreignKeys: Set<ForeignKey>,
    val indices: Set<Index>? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TableInfo) return false
        if (name != other.name || columns != other.columns || foreignKeys != other.foreignKeys) {
            return false
        }
        return indices == null || other.indices == null || indices == other.indices
    }

    override fun hashCode(): Int = (name.hashCode() * 31 + columns.hashCode()) * 31 + foreignKeys.hashCode()

    override fun toString(): String =
        "TableInfo(name='$name',\n" +
            "  columns=${columns.values.sortedBy { it.name }.joinToString(",\n    ", "[\n    ", "]")},\n" +
            "  foreignKeys=$foreignKeys,\n" +
            "  indices=${indices?.sortedBy { it.name }})"

    /**
     * A column. Equal columns have the same name, type affinity (INTEGER, TEXT, REAL, BLOB or
     * NUMERIC, by SQLite's rules), NOT NULL flag and primary-key position; default values are
     * compared only when neither side is an entity column without a default.
     */
    class Column(
        val name: String,
        val type: String?,
        val notNull: Boolean,
        val primaryKeyPosition: Int,
        val defaultValue: String?,
        val createdFrom: Int,
    ) {
        val affinity: String = affinityOf(type)

        private val ignoresDefault: Boolean
            get() = createdFrom == CREATED_FROM_ENTITY && defaultValue == null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Column) return false
            if (name != other.name || affinity != other.affinity || notNull != other.notNull ||
                primaryKeyPosition != other.primaryKeyPosition
            ) {
                return false
            }
            // Room handles defaults differently: it never compares them when both columns are
            // CREATED_FROM_UNKNOWN, and it calls two entity columns unequal when only one has a
            // default. This stub compares normalized defaults in the first case and calls the
            // columns equal in the second.
            if (ignoresDefault || other.ignoresDefault) return true
            return normalizeDefault(defaultValue) == normalizeDefault(other.defaultValue)
        }

        override fun hashCode(): Int =
            ((name.hashCode() * 31 + affinity.hashCode()) * 31 + notNull.hashCode()) * 31 + primaryKeyPosition

        override fun toString(): String =
            "Column(name='$name', type='$type', affinity='$affinity', notNull=$notNull, " +
                "primaryKeyPosition=$primaryKeyPosition, defaultValue='${defaultValue ?: "undefined"}')"
    }

    /** A foreign key; the referenced table name is compared ignoring case. */
    class ForeignKey(
        val referenceTable: String,
        val onDelete: String,
        val onUpdate: String,
        val columnNames: List<String>,
        val referenceColumnNames: List<String>,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ForeignKey) return false
            return referenceTable.equals(other.referenceTable, ignoreCase = true) &&
                onDelete.equals(other.onDelete, ignoreCase = true) &&
                onUpdate.equals(other.onUpdate, ignoreCase = true) &&
                columnNames == other.columnNames &&
                referenceColumnNames == other.referenceColumnNames
        }

        override fun hashCode(): Int =
            (referenceTable.lowercase(Locale.US).hashCode() * 31 + columnNames.hashCode()) * 31 +
                referenceColumnNames.hashCode()

        override fun toString(): String =
            "ForeignKey(referenceTable='$referenceTable', onDelete='$onDelete', onUpdate='$onUpdate', " +
                "columnNames=$columnNames, referenceColumnNames=$referenceColumnNames)"
    }

    /** An index; [orders] holds "ASC" or "DESC" per column (an empty list means all ASC). */
    class Index(
        val name: String,
        val unique: Boolean,
        val columns: List<String>,
        val orders: List<String>,
    ) {
        private val effectiveOrders: List<String>
            get() = if (orders.isEmpty()) List(columns.size) { "ASC" } else orders.map { it.uppercase(Locale.US) }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Index) return false
            // Room compares index names exactly, except that any two names starting with "index_"
            // count as equal. This stub compares every name ignoring case, so two differently
            // named default indices are unequal here.
            return name.equals(other.name, ignoreCase = true) && unique == other.unique &&
                columns == other.columns && effectiveOrders == other.effectiveOrders
        }

        override fun hashCode(): Int =
            (name.lowercase(Locale.US).hashCode() * 31 + unique.hashCode()) * 31 + columns.hashCode()

        override fun toString(): String =
            "Index(name='$name', unique=$unique, columns=$columns, orders=$orders)"
    }

    companion object {
        const val CREATED_FROM_UNKNOWN = 0
        const val CREATED_FROM_ENTITY = 1
        const val CREATED_FROM_DATABASE = 2

        /** Reads a table's schema from the database (empty columns if the table does not exist). */
        @JvmStatic
        fun read(connection: SQLiteConnection, tableName: String): TableInfo =
            TableInfo(
                tableName,
                readColumns(connection, tableName),
                readForeignKeys(connection, tableName),
                readIndices(connection, tableName),
            )

        private fun quote(name: String) = "`" + name.replace("`", "``") + "`"

        private fun readColumns(connection: SQLiteConnection, table: String): Map<String, Column> =
            connection.prepare("PRAGMA table_info(${quote(table)})").use { stmt ->
                val name = getColumnIndexOrThrow(stmt, "name")
                val type = getColumnIndexOrThrow(stmt, "type")
                val notNull = getColumnIndexOrThrow(stmt, "notnull")
                val pk = getColumnIndexOrThrow(stmt, "pk")
                val default = getColumnIndexOrThrow(stmt, "dflt_value")
                val result = LinkedHashMap<String, Column>()
                while (stmt.step()) {
                    val columnName = stmt.getText(name)
                    result[columnName] = Column(
                        columnName,
                        stmt.textOrNull(type)?.uppercase(Locale.US),
                        stmt.getLong(notNull) != 0L,
                        stmt.getLong(pk).toInt(),
                        stmt.textOrNull(default),
                        CREATED_FROM_DATABASE,
                    )
                }
                result
            }

        private fun readForeignKeys(connection: SQLiteConnection, table: String): Set<ForeignKey> {
            class Row(val seq: Int, val from: String, val to: String)
            class Key(val table: String, val onDelete: String, val onUpdate: String, val rows: MutableList<Row>)
            val keys = LinkedHashMap<Int, Key>()
            connection.prepare("PRAGMA foreign_key_list(${quote(table)})").use { stmt ->
                val id = getColumnIndexOrThrow(stmt, "id")
                val seq = getColumnIndexOrThrow(stmt, "seq")
                val refTable = getColumnIndexOrThrow(stmt, "table")
                val from = getColumnIndexOrThrow(stmt, "from")
                val to = getColumnIndexOrThrow(stmt, "to")
                val onUpdate = getColumnIndexOrThrow(stmt, "on_update")
                val onDelete = getColumnIndexOrThrow(stmt, "on_delete")
                while (stmt.step()) {
                    val key = keys.getOrPut(stmt.getLong(id).toInt()) {
                        Key(stmt.getText(refTable), stmt.getText(onDelete), stmt.getText(onUpdate), mutableListOf())
                    }
                    // "to" is NULL when the key references the other table's primary key implicitly.
                    key.rows += Row(stmt.getLong(seq).toInt(), stmt.getText(from), stmt.textOrNull(to) ?: "")
                }
            }
            return keys.values.mapTo(LinkedHashSet()) { key ->
                val rows = key.rows.sortedBy { it.seq }
                ForeignKey(key.table, key.onDelete, key.onUpdate, rows.map { it.from }, rows.map { it.to })
            }
        }

        private fun readIndices(connection: SQLiteConnection, table: String): Set<Index> {
            class Listed(val name: String, val unique: Boolean)
            val listed = connection.prepare("PRAGMA index_list(${quote(table)})").use { stmt ->
                val name = getColumnIndexOrThrow(stmt, "name")
                val unique = getColumnIndexOrThrow(stmt, "unique")
                val origin = getColumnIndexOrThrow(stmt, "origin")
                buildList {
                    while (stmt.step()) {
                        val indexName = stmt.getText(name)
                        if (stmt.getText(origin) == "c" && !indexName.startsWith("sqlite_autoindex_")) {
                            add(Listed(indexName, stmt.getLong(unique) != 0L))
                        }
                    }
                }
            }
            return listed.mapTo(LinkedHashSet()) { index ->
                connection.prepare("PRAGMA index_xinfo(${quote(index.name)})").use { stmt ->
                    val seqno = getColumnIndexOrThrow(stmt, "seqno")
                    val name = getColumnIndexOrThrow(stmt, "name")
                    val desc = getColumnIndexOrThrow(stmt, "desc")
                    val key = getColumnIndexOrThrow(stmt, "key")
                    val keyColumns = buildList {
                        while (stmt.step()) {
                            if (stmt.getLong(key) == 0L) continue // the rowid and other auxiliary columns
                            add(Triple(stmt.getLong(seqno), stmt.textOrNull(name) ?: "",
                                if (stmt.getLong(desc) != 0L) "DESC" else "ASC"))
                        }
                    }.sortedBy { it.first }
                    Index(index.name, index.unique, keyColumns.map { it.second }, keyColumns.map { it.third })
                }
            }
        }

        private fun SQLiteStatement.textOrNull(index: Int): String? = if (isNull(index)) null else getText(index)

        /** SQLite's type affinity rules (section 3.1 of its datatype documentation). */
        private fun affinityOf(type: String?): String {
            val t = type?.uppercase(Locale.US) ?: return "BLOB"
            return when {
                "INT" in t -> "INTEGER"
                "CHAR" in t || "CLOB" in t || "TEXT" in t -> "TEXT"
                t.isBlank() || "BLOB" in t -> "BLOB"
                "REAL" in t || "FLOA" in t || "DOUB" in t -> "REAL"
                else -> "NUMERIC"
            }
        }

        /** "(0)" and " 0 " are the same default as "0". */
        private fun normalizeDefault(value: String?): String? {
            var v = value?.trim() ?: return null
            while (v.length >= 2 && v.startsWith("(") && v.endsWith(")")) v = v.substring(1, v.length - 1).trim()
            return v
        }
    }
}
