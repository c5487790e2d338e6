/*
 * For each grid button, prints its item's first and second TextView and the entry name of the
 * drawable resource the button shows, found through Robolectric's getCreatedFromResId.
 */
package com.syvovia.kimungnew;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

// The start (README): runs the app in Robolectric against the bookstore stand-in and
// prints what its main screen shows. Not part of the test suite.
public class Start extends StoreTestBase {
	@Test
	public void run() {
		CurlActivity activity = start();
		System.out.println("== " + activity.getString(R.string.app_name) + ": the main screen");
		// Buttons come in grid order, so the printed lines follow the catalogue.
		for (ImageButton button : buttons(activity.findViewById(R.id.scrollkonten))) {
			ViewGroup item = (ViewGroup) button.getParent();
			System.out.println(((TextView) item.getChildAt(0)).getText() + " | "
					+ ((TextView) item.getChildAt(1)).getText() + " | button "
					+ activity.getResources().getResourceEntryName(
							shadowOf(button.getDrawable()).getCreatedFromResId()));
		}
	}
}
