/*
 * Shows the page images of one catalogue row. An index moves between them, and showPage clamps
 * that index and keeps the shown bitmap in step with it. onCreate reads the row, builds the view
 * and the gesture handling, then shows page 0.
 */
package com.syvovia.kimungnew;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;

/*
 * The reader: the book's pages, in the listed order, one at a time. The page-curl
 * renderer is not here: a plain page view (an ImageView) stands in for it. A swipe,
 * or a tap on the right half, turns to the next page; the left half to the previous.
 */
public class CurlActivity1 extends Activity {
	/**
	 * Page names are appended straight to this path, so it has to end with a separator.
	 */
	String apppath = Environment.getExternalStorageDirectory()
			+ File.separator + "android" + File.separator + "data"
			+ File.separator + "com.syvovia.kimung" + File.separator;

	String[] pages;
	int current;
	ImageView pageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The 'episode' extra is the row's idkonten. The row's html is a comma-separated list of
		// page file names, so a.png,b.png gives two pages.
		pages = CurlActivity.dataSource
				.getBarang(getIntent().getStringExtra("episode")).getHtml()
				.split(",");
		pageView = new ImageView(this);
		pageView.setScaleType(ScaleType.FIT_CENTER);
		setContentView(pageView);

		final GestureDetector gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					// Returning true on the down event is what lets the detector go on to report
					// taps and flings from the same gesture.
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						showPage(e.getX() > pageView.getWidth() / 2 ? current + 1
								: current - 1);
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A negative velocityX is a leftward swipe, which turns forward.
						showPage(velocityX < 0 ? current + 1 : current - 1);
						return true;
					}
				});
		pageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		showPage(0);
	}

	private void showPage(int page) {
		// With three pages, a forward turn on page 2 asks for page 3, and the clamp keeps it on
		// page 2; a back turn on page 0 stays on page 0.
		current = Math.max(0, Math.min(pages.length - 1, page));
		pageView.setImageBitmap(BitmapFactory.decodeFile(apppath
				+ pages[current]));
	}
}
