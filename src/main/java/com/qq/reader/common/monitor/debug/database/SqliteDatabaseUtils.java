/*
 * Groups a static dump helper that takes an SQLiteDatabase argument.
 */
package com.qq.reader.common.monitor.debug.database;

import android.database.sqlite.SQLiteDatabase;

public class SqliteDatabaseUtils {

	public static void dump(final SQLiteDatabase db) {
	}
}
