/*
 * Reads a typed value from the cursor's current row by column name. Each reader returns null both
 * when the column is absent and when the stored value is SQL NULL, so callers cannot tell these
 * two cases apart.
 */
package app.db

import android.database.Cursor

fun Cursor.getIntOrNull(columnName: String): Int? {
    val index = this.getColumnIndex(columnName)
    // getColumnIndex reports an unknown name as -1, and returning here keeps that index from
    // reaching isNull or the getter.
    if (index == -1) {
        return null
    }

    return if (this.isNull(index)) null else this.getInt(index)
}

fun Cursor.getLongOrNull(columnName: String): Long? {
    val index = this.getColumnIndex(columnName)
    if (index == -1) {
        return null
    }

    return if (this.isNull(index)) null else this.getLong(index)
}

fun Cursor.getFloatOrNull(columnName: String): Float? {
    val index = this.getColumnIndex(columnName)
    if (index == -1) {
        return null
    }

    return if (this.isNull(index)) null else this.getFloat(index)
}

fun Cursor.getStringOrNull(columnName: String): String? {
    val index = this.getColumnIndex(columnName)
    if (index == -1) {
        return null
    }

    return if (this.isNull(index)) null else this.getString(index)
}
