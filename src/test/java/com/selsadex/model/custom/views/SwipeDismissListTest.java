/*
 * Wires a SwipeDismissList to a ListView of three rows the way the record screens do and drives it
 * with synthetic touch events. The dismiss callback removes the swiped row and returns an Undoable
 * that can put it back or record it as deleted; the test checks that the undo popup's button
 * restores the row and that discardUndo makes the removal final. Rows are compared through the
 * adapter, and the swipe helper idles the main looper so the slide-out finishes before any check.
 */
package com.selsadex.model.custom.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the list and its swipes need none of the app's start-up.
@Config(application = Application.class)
public class SwipeDismissListTest {

	/**
	 * Filled only by discard, so it lists the rows whose removal became final.
	 */
	private final ArrayList<String> deleted = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView list;
	/**
	 * The Undoable reads this field, not a captured copy, so it holds the row of the latest swipe;
	 * one undo at a time is enough in single-undo mode.
	 */
	private String objectToDelete;

	@Test
	public void swipedRowComesBackOnUndoAndStaysGoneWhenDiscarded() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("Aspirin", "Penicillin", "Pollen")));
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Idling lets the list lay out its rows, which swipeRow needs to find a row's child view
		// and its size.
		idle();

		// Set up as the record screens do: the callback removes the row, discard() deletes it.
		final SwipeDismissList swipeList = new SwipeDismissList(list, new SwipeDismissList.OnDismissCallback() {
			@Override
			public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {
				objectToDelete = adapter.getItem(position);
				adapter.remove(objectToDelete);
				return new SwipeDismissList.Undoable() {
					@Override
					public String getTitle() {
						return objectToDelete + " deleted";
					}

					@Override
					public void undo() {
						// Reinserting at the swiped position puts the row back where it was, for
						// example Penicillin at index 1 between Aspirin and Pollen.
						adapter.insert(objectToDelete, position);
					}

					@Override
					public void discard() {
						deleted.add(objectToDelete);
					}
				};
			}
		}, SwipeDismissList.UndoMode.SINGLE_UNDO, activity.getString(R.string.deleted));

		// Swiped away, then undone: the row is back in its place and nothing was deleted.
		swipeRow(1);
		assertEquals(Arrays.asList("Aspirin", "Pollen"), rows());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup's content holds the undo button; findButton returns the first Button it meets.
		findButton(popup.getContentView()).performClick();
		assertEquals(Arrays.asList("Aspirin", "Penicillin", "Pollen"), rows());
		assertTrue(deleted.isEmpty());
		assertFalse(popup.isShowing());

		// Swiped away, then the undo is discarded (as in onPause): deleted, and the row stays gone.
		swipeRow(0);
		assertEquals(Arrays.asList("Penicillin", "Pollen"), rows());
		// Discarding the pending undo calls discard on it, so Aspirin is recorded as deleted and
		// the popup closes.
		swipeList.discardUndo();
		assertEquals(Arrays.asList("Aspirin"), deleted);
		assertEquals(Arrays.asList("Penicillin", "Pollen"), rows());
		assertFalse(popup.isShowing());
	}

	/**
	 * The index is a child view index, which matches the adapter position here because the short
	 * list is not scrolled.
	 */
	private void swipeRow(int index) {
		View row = list.getChildAt(index);
		float y = row.getTop() + row.getHeight() / 2f;
		float width = list.getWidth();
		long t = SystemClock.uptimeMillis();
		// The finger goes down near the left edge and moves to 30% and then 80% of the list's
		// width over 150 ms before lifting, a swipe far and fast enough to dismiss the row.
		touch(t, MotionEvent.ACTION_DOWN, 5, y);
		touch(t + 50, MotionEvent.ACTION_MOVE, width * 0.3f, y);
		touch(t + 100, MotionEvent.ACTION_MOVE, width * 0.8f, y);
		touch(t + 150, MotionEvent.ACTION_UP, width * 0.8f, y);
		// Lets the slide-out animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void touch(long time, int action, float x, float y) {
		// Each event is built with metaState 0 and recycled after dispatch, since obtain takes it
		// from a shared pool.
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	private ArrayList<String> rows() {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i));
		return rows;
	}

	/**
	 * Searches depth first and returns the first Button found, or null when the tree has none.
	 */
	private static Button findButton(View view) {
		if (view instanceof Button)
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
