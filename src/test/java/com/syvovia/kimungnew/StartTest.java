/*
 * Checks the first screens. A splash TextView survives pause and resume, and after three seconds
 * it gives way to a two-banner AViewFlipper. On the flipper, flings change the banner, and only a
 * tap on the second banner opens its market link. The second test checks the link of the site
 * view.
 */
package com.syvovia.kimungnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StoreTestBase {
	@Test
	public void splashThenBannersThatFlipAndOpenTheMarket() {
		// left and back during the splash
		CurlActivity activity = Robolectric.buildActivity(CurlActivity.class).setup().pause().resume().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals("Kimung", ((TextView) content.getChildAt(0)).getText().toString());
		idleFor(3000);
		AViewFlipper flipper = activity.findViewById(R.id.flipper);
		assertEquals(2, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());

		// A tap on the first banner starts nothing, even after 500 ms more for any delayed
		// handling.
		tapAt(flipper, 100);
		idleFor(500);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Going from x 400 to 50 is a leftward fling, which shows the next banner; going from 50
		// to 400 goes back.
		fling(flipper, 400, 50);
		assertEquals(1, flipper.getDisplayedChild());
		tapAt(flipper, 100);
		idleFor(500);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.syvovia.creader", market.getDataString());
		fling(flipper, 50, 400);
		assertEquals(0, flipper.getDisplayedChild());
	}

	static void fling(View view, float fromX, float toX) {
		// Three events within 20 ms across 350 px make a swipe fast enough for the flipper to take
		// it as a fling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void siteViewOpensTheBookstore() {
		CurlActivity activity = start();
		activity.findViewById(R.id.site).performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://bookstore.example", site.getDataString());
	}
}
