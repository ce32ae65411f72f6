/*
 * Runs ContentResolver queries off the calling thread, passes each row of a non-empty result to
 * the QueryInterface, then calls handleResult once.
 */
package com.zendetro.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.zendetro.internal.QueryInterface;

public class MyAsyncQueryHandler<T> extends AsyncQueryHandler {
	private final String TAG = "MyAsyncQueryHandler";
	private int resultCode = 0;
	private QueryInterface<T> query;
	public MyAsyncQueryHandler(ContentResolver cr,QueryInterface<T> query) {
		super(cr);
		this.query = query;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Empty or null results skip both callbacks, but any non-null cursor is still closed.
		if(cursor!=null && cursor.getCount()>0 && query!=null)
		{	
			while(cursor.moveToNext())
			{
				query.getQueryResult(cursor);
			}
			query.handleResult();
		}
		if(cursor!=null)
			cursor.close();
	}
}
