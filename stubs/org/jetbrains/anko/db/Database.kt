// Stand-in for Anko SQLite (org.jetbrains.anko.db), which is not served here: a small working
// replacement with only the members the app calls. Values always reach SQLite as bound
// parameters (ContentValues or selectionArgs), never spliced into the SQL text.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Open helper whose use() hands out the writable database. Nested or concurrent uses share one
 * open database, which is closed when the last of them ends.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var openCount = 0

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val db = synchronized(this) { writableDatabase.also { openCount++ } }
        try {
            return db.f()
        } finally {
            synchronized(this) {
                openCount--
                if (openCount == 0) close()
            }
        }
    }
}

/** Select built by SQLiteDatabase.select; run with exec, which closes the cursor afterwards. */
class SelectQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val columns: Array<out String>
) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    /** Keeps the condition, each {name} in it becoming ? bound to the value paired with name. */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        // Unlike Anko, whose whereArgs writes each value into the SQL text as a literal (quoting
        // strings), this stub sends the values to SQLite as selectionArgs, so every value arrives
        // as a String parameter; a key with no value still throws IllegalStateException, as in
        // Anko.
        val (sql, values) = bindNamed(select, args)
        selection = sql
        selectionArgs = values
        return this
    }

    /** Same as whereArgs. */
    fun where(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder =
        whereArgs(select, *args)

    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(tableName, if (columns.isEmpty()) null else arrayOf(*columns),
            selection, selectionArgs, null, null, null)
        try {
            return cursor.f()
        } finally {
            cursor.close()
        }
    }
}

private val placeholder = Regex("\\{([^{}]+)\\}")

/** Turns each {name} into ? and lists the named values in the order they appear. */
private fun bindNamed(select: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val named = args.toMap()
    val values = ArrayList<String>()
    val sql = placeholder.replace(select) { match ->
        val key = match.groupValues[1]
        val value = named[key] ?: throw IllegalStateException("Can't find a value for key $key")
        values.add(value.toString())
        "?"
    }
    return Pair(sql, values.toTypedArray())
}

private fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false,
                               vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val cols = columns.joinToString(", ") { "${quote(it.first)} ${it.second.render()}" }
    execSQL("CREATE TABLE $ifNot${quote(tableName)} ($cols)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}${quote(tableName)}")
}

/** Returns the new row id, or -1 when the insert fails. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val content = ContentValues()
    for ((key, value) in values) {
        when (value) {
            null -> content.putNull(key)
            is Boolean -> content.put(key, if (value) 1 else 0)
            is Byte -> content.put(key, value)
            is Short -> content.put(key, value)
            is Int -> content.put(key, value)
            is Long -> content.put(key, value)
            is Float -> content.put(key, value)
            is Double -> content.put(key, value)
            is ByteArray -> content.put(key, value)
            else -> content.put(key, value.toString())
        }
    }
    return insert(tableName, null, content)
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder =
    SelectQueryBuilder(this, tableName, columns)

/** Deletes the rows matching whereClause ({name} placeholders as in whereArgs); "" deletes all. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "",
                          vararg args: Pair<String, Any>): Int {
    if (whereClause.isEmpty()) return delete(tableName, null, null)
    // As with whereArgs, Anko would write the values into the clause text; here they reach
    // SQLiteDatabase.delete as String arguments instead.
    val (sql, values) = bindNamed(whereClause, args)
    return delete(tableName, sql, values)
}
