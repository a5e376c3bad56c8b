/*
 * Runs one SQL statement on a connection, and throws SQLException with a message built from an
 * error code and optional text.
 */
package db

import android.database.SQLException
import androidx.sqlite.SQLiteConnection

object SqlUtil {

    fun executeSql(database: SQLiteConnection, sql: String) {
        val stmt = database.prepare(sql)
        stmt.use {
            // Steps only once, and no result rows are read.
            stmt.step()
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
