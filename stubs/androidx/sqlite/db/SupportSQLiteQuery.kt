// Stand-in for AndroidX SQLite's SupportSQLiteQuery (not served here): SQL text plus its arguments.
package androidx.sqlite.db

interface SupportSQLiteQuery {
    val sql: String
    val argCount: Int
    fun bindTo(statement: SupportSQLiteProgram)
}
