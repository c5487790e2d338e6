/*
 * Gives every test a new Bookstore server on stubs/data, started before the test and stopped after
 * it, plus helpers that drive the main looper and touch events. start() takes CurlActivity through
 * its whole startup, runs the looper past the splash, and then waits for the catalogue sync to
 * hide the progress bar. The other helpers find grid buttons, tap dialog buttons and read the
 * latest alert message.
 */
package com.syvovia.kimungnew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import bookstore.Bookstore;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

// Starts the bookstore stand-in for each test, and the app as the launcher does.
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
	Bookstore store;
	ActivityController<CurlActivity> controller;

	@Before
	public void startStore() throws Exception {
		store = new Bookstore(new File("stubs/data"));
	}

	@After
	public void stopStore() {
		store.stop();
	}

	// Starts CurlActivity, lets the splash pass and waits for the catalogue.
	CurlActivity start() {
		controller = Robolectric.buildActivity(CurlActivity.class).setup();
		CurlActivity activity = controller.get();
		// 3000 ms of looper time lets the splash give way to the main screen before the test waits
		// for the sync.
		idleFor(3000);
		waitFor(() -> activity.progressbarr.getVisibility() == View.INVISIBLE);
		return activity;
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void waitFor(BooleanSupplier condition) {
		// Replies and downloads finish off the main looper, so this loop idles the looper, checks
		// the condition and sleeps 20 ms of real time. It fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void tapAt(View view, float x) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, at y 50, read as a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 50, 0));
	}

	// The grid's action buttons, in the catalogue's order.
	static List<ImageButton> buttons(View view) {
		List<ImageButton> found = new ArrayList<>();
		// The search is depth-first in child order, so buttons come out in layout order, row by
		// row.
		if (view instanceof ImageButton) {
			found.add((ImageButton) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	// Taps a button of a dialog, as a user does.
	static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted to the main looper, such as showing the next
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String latestMessage() {
		// String.valueOf turns a null message into the text null instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
