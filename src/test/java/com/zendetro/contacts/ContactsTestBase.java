package com.zendetro.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zendetro.AppTestSupport;
import com.zendetro.HomeTestBase;
import com.zendetro.domain.TreeNode;

import org.robolectric.Robolectric;

/** 1001 logged in on the home screen; list rows by name. */
public abstract class ContactsTestBase extends HomeTestBase {

	/** Position of the row whose node has this name, -1 if none is shown. */
	protected static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof TreeNode && name.equals(((TreeNode) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** The row view of the node with this name, as the list's adapter draws it. */
	protected static View row(ListView list, String name) {
		return list.getAdapter().getView(position(list, name), null, list);
	}

	protected static String rowText(ListView list, String name) {
		return AppTestSupport.visibleTexts(row(list, name));
	}

	protected static void tap(ListView list, String name) {
		int p = position(list, name);
		list.performItemClick(row(list, name), p, p);
	}

	/** The texts of every row of a list, headers and footers included ("" before it has an adapter). */
	protected static String listTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(AppTestSupport.visibleTexts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Hands the result a finished screen set to the screen that started it for a result. */
	protected static void returnResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** The screen an activity started last, created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

}
