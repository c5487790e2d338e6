/*
 * Opens the reader for book 101 after readyToRead has put three page images in place and marked
 * the row as read. It checks which page is shown by sampling one pixel of the displayed bitmap.
 * The second test deletes a page and checks that the grid falls back to offering the download, and
 * that its dialog leads to the book's download page.
 */
package com.syvovia.kimungnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReaderTest extends StoreTestBase {
	/**
	 * The expected pixel colour of each page in reading order, compared with getPixel(5, 5) of the
	 * shown bitmap.
	 */
	static final int[] PAGE_COLOURS = { 0xFFFFEBEE, 0xFFEF9A9A, 0xFFB71C1C };

	// Book 101 at status 04 with its pages in place, as a download leaves it, and the grid redrawn.
	static String[] readyToRead(CurlActivity activity) throws Exception {
		String[] pages = { "p1.png", "p2.png", "p3.png" };
		for (int i = 0; i < pages.length; i++) {
			// The page files are copied under apppath with new names, so the reader can find them
			// only through the row's html list.
			Files.copy(new File("stubs/data/101/page" + (i + 1) + ".png").toPath(),
					new File(activity.apppath + pages[i]).toPath());
		}
		kimungdb row = new kimungdb();
		row.setId(CurlActivity.dataSource.getBarang("101").getId());
		row.setStatus("04");
		row.setHtml(String.join(",", pages));
		// The update goes by id and changes only status and html, leaving the price and other
		// columns as they were.
		CurlActivity.dataSource.updateBarang(row);
		// Refresh rebuilds the grid so that book 101's button reflects status 04.
		activity.findViewById(R.id.buttonr).performClick();
		waitFor(() -> activity.progressbarr.getVisibility() == View.INVISIBLE);
		return pages;
	}

	static int shownColour(CurlActivity1 reader) {
		// The drawable is the BitmapDrawable made by setImageBitmap, and getPixel returns ARGB,
		// the same form as PAGE_COLOURS.
		return ((BitmapDrawable) reader.pageView.getDrawable()).getBitmap().getPixel(5, 5);
	}

	@Test
	public void readButtonOpensTheReaderWhichTurnsPagesWithinTheBook() throws Exception {
		CurlActivity activity = start();
		readyToRead(activity);
		buttons(activity.findViewById(R.id.scrollkonten)).get(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("101", intent.getStringExtra("episode"));

		CurlActivity1 reader = Robolectric.buildActivity(CurlActivity1.class, intent).setup().get();
		View page = reader.pageView;
		assertEquals(PAGE_COLOURS[0], shownColour(reader));
		// A tap at 0.75 of the width turns forward and one at 0.25 turns back.
		tapAt(page, page.getWidth() * 0.75f);
		assertEquals(PAGE_COLOURS[1], shownColour(reader));
		tapAt(page, page.getWidth() * 0.25f);
		assertEquals(PAGE_COLOURS[0], shownColour(reader));
		// Starting from page 0, the first two taps reach index 2 and the next two stay there
		// because showPage clamps to the last page.
		for (int i = 0; i < 4; i++) {
			tapAt(page, page.getWidth() * 0.75f);
		}
		assertEquals(PAGE_COLOURS[2], shownColour(reader));
	}

	@Test
	public void missingPageOffersToDownloadAgain() throws Exception {
		CurlActivity activity = start();
		String[] pages = readyToRead(activity);
		new File(activity.apppath + pages[1]).delete();
		buttons(activity.findViewById(R.id.scrollkonten)).get(0).performClick();
		// With a page missing, no reader is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals("Maaf, Ada File Yang Hilang. Apakah Ingin Download Ulang?", latestMessage());
		// no longer 04, the refresh takes the store's status and the grid offers the download
		waitFor(() -> activity.progressbarr.getVisibility() == View.INVISIBLE);
		assertEquals("00", CurlActivity.dataSource.getBarang("101").getStatus());
		assertEquals(R.drawable.download_b, shadowOf(buttons(activity.findViewById(R.id.scrollkonten))
				.get(0).getDrawable()).getCreatedFromResId());

		// Accepting the prompt opens the download dialog. Cutting the URL after its last '/' drops
		// the final segment and leaves the fixed prefix.
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		WebView wv = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		String url = shadowOf(wv).getLastLoadedUrl();
		assertEquals("http://bookstore.example/dldoa/101/km123/RI/", url.substring(0, url.lastIndexOf('/') + 1));
	}
}
