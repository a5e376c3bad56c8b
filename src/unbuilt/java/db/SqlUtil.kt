package db

import android.database.SQLException

object SqlUtil {

    fun executeSql(database: SqlDatabase, sql: String) {
        val stmt = database.prepare(sql)
        // use closes the statement even when execute throws.
        stmt.use {
            stmt.execute()
        }
    }

    fun throwSqlError(code: Int, msg: String?): Nothing {
        val sb = StringBuilder()
        sb.append("Error code: $code")
        if (msg != null) {
            sb.append(", message: $msg")
        }
        throw SQLException(sb.toString())
    }

}
