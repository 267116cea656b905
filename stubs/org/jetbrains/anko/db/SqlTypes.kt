// Stand-in for Anko SQLite's column types (org.jetbrains.anko.db): not the Anko library, only the
// types and modifiers that the app's createTable calls use. Java reads them as
// SqlTypesKt.getINTEGER(), getREAL(), getTEXT(), getPRIMARY_KEY(), getAUTOINCREMENT().
package org.jetbrains.anko.db

/** A column type as written in CREATE TABLE, with any modifiers after it. */
class SqlType(val name: String, val modifiers: String? = null) {
    operator fun plus(m: SqlTypeModifier): SqlType =
        SqlType(name, if (modifiers == null) m.modifier else "$modifiers ${m.modifier}")

    fun render(): String = if (modifiers == null) name else "$name $modifiers"
}

/** A column constraint such as PRIMARY KEY, added to a type with plus. */
class SqlTypeModifier(val modifier: String)

val INTEGER = SqlType("INTEGER")
val REAL = SqlType("REAL")
val TEXT = SqlType("TEXT")

val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT = SqlTypeModifier("AUTOINCREMENT")
