/*
 * Callback contract in which getQueryResult is handed a database Cursor and handleResult processes
 * the outcome.
 */
package com.zendetro.internal;

import android.database.Cursor;

public interface QueryInterface<T> {
	
	void getQueryResult(Cursor cursor);
	void handleResult();
}
