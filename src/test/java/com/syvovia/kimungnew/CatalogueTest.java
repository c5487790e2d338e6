/*
 * Checks the catalogue screen after start(): the synced rows in the database, the two-wide grid of
 * buttons with their price labels, the saved cover files, and that refresh and resume sync again
 * without duplicating items. The second test feeds a later catalogue straight to activity.xml and
 * checks which stored fields it overwrites.
 */
package com.syvovia.kimungnew;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class CatalogueTest extends StoreTestBase {
	@Test
	public void syncFillsTheGridTwoARowWithCoversAndRefreshOrResumeSyncsAgain() {
		CurlActivity activity = start();
		// Three books give two rows, the second holding a single item.
		assertEquals(3, CurlActivity.dataSource.getAllBarang().size());
		LinearLayout grid = activity.findViewById(R.id.scrollkonten);
		assertEquals(2, grid.getChildCount());
		List<ImageButton> buttons = buttons(grid);
		assertEquals(3, buttons.size());
		// Each label is the second child of its button's item and follows the catalogue order.
		String[] prices = { "Free", "Rp 3000,-", "Rp 7500,-" };
		for (int i = 0; i < 3; i++) {
			ViewGroup item = (ViewGroup) buttons.get(i).getParent();
			assertEquals(prices[i], ((TextView) item.getChildAt(1)).getText().toString());
		}
		// The row is three parents up from the third button. With an odd count, the row keeps a
		// second slot but makes it INVISIBLE, which unlike GONE still takes layout space.
		ViewGroup lastRow = (ViewGroup) ((ViewGroup) buttons.get(2).getParent().getParent()).getParent();
		assertEquals(2, lastRow.getChildCount());
		assertEquals(View.INVISIBLE, lastRow.getChildAt(1).getVisibility());
		// Covers are written under apppath in the background, as big_cover101.png and so on, so
		// the test polls for them.
		waitFor(() -> new File(activity.apppath + "big_cover101.png").exists()
				&& new File(activity.apppath + "big_cover102.png").exists()
				&& new File(activity.apppath + "big_cover103.png").exists());

		// The refresh button shows the progress bar at once. After the sync the grid still has two
		// rows and three buttons, so items are replaced, not appended.
		activity.findViewById(R.id.buttonr).performClick();
		assertEquals(View.VISIBLE, activity.progressbarr.getVisibility());
		waitFor(() -> activity.progressbarr.getVisibility() == View.INVISIBLE);
		assertEquals(2, grid.getChildCount());
		assertEquals(3, buttons(grid).size());

		// Resuming the activity also starts a sync, which the progress bar shows.
		controller.pause().resume();
		assertEquals(View.VISIBLE, activity.progressbarr.getVisibility());
		waitFor(() -> activity.progressbarr.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void secondCatalogueUpdatesRowsButKeepsARowBeingRead() throws Exception {
		CurlActivity activity = start();
		// Marks 101 and 103 as read, with status 04 and a page list. The update goes by id, so the
		// other fields keep their values.
		for (String id : new String[] { "101", "103" }) {
			kimungdb read = new kimungdb();
			read.setId(CurlActivity.dataSource.getBarang(id).getId());
			read.setStatus("04");
			read.setHtml("a.png,b.png");
			CurlActivity.dataSource.updateBarang(read);
		}
		// In this catalogue, 101 now costs 500 and 102 comes with status 02.
		activity.xml("<ebooks>" + entry("101", "500", "01") + entry("102", "4000", "02")
				+ entry("103", "7500", "01") + "</ebooks>");

		// A read row keeps its status and html while its price follows the catalogue. An unread
		// row takes both status and price, and no row is added.
		kimungdb free = CurlActivity.dataSource.getBarang("101");
		assertEquals("04", free.getStatus());
		assertEquals("a.png,b.png", free.getHtml());
		assertEquals("500", free.getHarga());
		kimungdb bought = CurlActivity.dataSource.getBarang("102");
		assertEquals("02", bought.getStatus());
		assertEquals("4000", bought.getHarga());
		kimungdb same = CurlActivity.dataSource.getBarang("103");
		assertEquals("04", same.getStatus());
		assertEquals("7500", same.getHarga());
		assertEquals(3, CurlActivity.dataSource.getAllBarang().size());
	}

	/**
	 * Builds one ebook element with every tag the app reads, deriving ebook_code, title, cover and
	 * serviceid from the id. For example, entry("101", "500", "01") gives ebook_code K101 and
	 * imageFILE c101.png.
	 */
	static String entry(String id, String price, String status) {
		return "<ebook><idebook>" + id + "</idebook><ebook_code>K" + id + "</ebook_code><title>Buku "
				+ id + "</title><authors>A</authors><publisher>P</publisher><category>C</category>"
				+ "<imageURL>u</imageURL><imageFILE>c" + id + ".png</imageFILE><price>" + price
				+ "</price><status>" + status + "</status><serviceid>s" + id + "</serviceid></ebook>";
	}
}
