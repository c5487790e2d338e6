/*
 * Drives the purchase and download flows against the Bookstore server. A tap on a grid button
 * opens a dialog whose WebView loads the server's page, and the tests act for the page script by
 * handing its alert text to the WebView's WebChromeClient. Helpers read that alert from the page,
 * pick a payment option, type a download code and check that the reader started with all its pages
 * on disk. Further tests cover no network, SMS purchase, download codes and failed or incomplete
 * archives.
 */
package com.syvovia.kimungnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import bookstore.Bookstore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

public class DownloadTest extends StoreTestBase {
	// The alert that the stand-in's page raises, as its script would.
	static String pageAlert(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Takes the first alert('...') call in the page; a page without one fails the test
			// here.
			Matcher m = Pattern.compile("alert\\('([^']*)'\\)").matcher(new String(in.readAllBytes(), "UTF-8"));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	static WebView dialogWebView() {
		// The custom view of the latest alert dialog is its WebView.
		return (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	static void alert(WebView wv, String message) {
		// Calls onJsAlert directly, as the page's script would. The JsResult passed in reports to
		// a callback that does nothing.
		shadowOf(wv).getWebChromeClient().onJsAlert(wv, "", message, new JsResult(r -> {}));
	}

	static void assertReaderStartedFor(CurlActivity activity, String id) {
		// The reader starts only after the download and unzip finish in the background, so this
		// polls for it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(CurlActivity1.class.getName(), reader.getComponent().getClassName());
		assertEquals(id, reader.getStringExtra("episode"));
		kimungdb row = CurlActivity.dataSource.getBarang(id);
		assertEquals("04", row.getStatus());
		// Every name in the row's comma list must exist as a file under apppath.
		for (String page : row.getHtml().split(",")) {
			assertTrue(page, new File(activity.apppath + page).exists());
		}
	}

	@Test
	public void freeBookDownloadsUnpacksAndOpensTheReader() throws Exception {
		CurlActivity activity = start();
		buttons(activity.findViewById(R.id.scrollkonten)).get(0).performClick();
		WebView wv = dialogWebView();
		String url = shadowOf(wv).getLastLoadedUrl();
		// The URL carries the book id and ends with one more segment, which the server reads as
		// the deviceid.
		assertTrue(url, url.startsWith("http://bookstore.example/dldof/101/km123/RI/"));
		// The page's alert for book 101 is download; followed by an archive name, and handing it
		// on starts the download.
		alert(wv, pageAlert(url));
		assertReaderStartedFor(activity, "101");
		// html now holds the listing read from the archive, in the server's sorted page order,
		// with each name prefixed by the book id.
		assertEquals("101_page1.png,101_page2.png,101_page3.png",
				CurlActivity.dataSource.getBarang("101").getHtml());
		// The listing entry itself is not left under apppath.
		assertFalse(new File(activity.apppath + "568240452").exists());
	}

	@Test
	public void pageAlertsAndCloseButton() throws Exception {
		CurlActivity activity = start();
		buttons(activity.findViewById(R.id.scrollkonten)).get(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WebView wv = dialogWebView();
		// The swapped path asks for book 103, whose page refuses at once with gagal;Anda belum
		// membeli Timun Mas. The app shows only the text after gagal;.
		String notOwned = shadowOf(wv).getLastLoadedUrl().replace("/dldof/101/", "/dldoa/103/");
		alert(wv, pageAlert(notOwned));
		assertEquals("Anda belum membeli Timun Mas", latestMessage());
		alert(wv, "Error Downloading");
		assertEquals("Error Downloading", latestMessage());

		// The positive button loads a javascript URL that raises refresh;. Once the test hands
		// that alert on, the app starts a sync.
		tap(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript:alert('refresh;');", shadowOf(wv).getLastLoadedUrl());
		alert(wv, "refresh;");
		assertEquals(View.VISIBLE, activity.progressbarr.getVisibility());
		waitFor(() -> activity.progressbarr.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void noNetworkEveryActionSaysSo() {
		CurlActivity activity = start();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, every grid button answers with the no-connection message,
		// whatever its book's status.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (ImageButton button : buttons(activity.findViewById(R.id.scrollkonten))) {
			// reset clears the last dialog, so latestMessage belongs to this click.
			ShadowAlertDialog.reset();
			button.performClick();
			assertEquals("Tidak ada koneksi internet", latestMessage());
		}
	}

	/**
	 * method is a button of the payment dialog: POSITIVE for the SMS route, NEUTRAL for entering a
	 * download code.
	 */
	static void buy(CurlActivity activity, int book, int method) {
		buttons(activity.findViewById(R.id.scrollkonten)).get(book).performClick();
		tap(ShadowAlertDialog.getLatestAlertDialog(), method);
	}

	@Test
	public void pulsaOffersTheSmsOnlyAtAPriceSoldBySms() {
		CurlActivity activity = start();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// For book 2 at 7500, the app only shows an SMS text to send by hand and sends nothing.
		// That text is the server's upper-cased programid and price, plus its number 9123.
		buy(activity, 2, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> latestMessage().startsWith("Mohon maaf, saat ini anda tidak menggunakan jaringan XL"));
		assertTrue(latestMessage().contains("KM123 7500 ke  nomor 9123"));
		assertNull(sms.getLastSentTextMessageParams());

		// Book 1 at 3000 gets a confirmation first, and only its positive button sends KM123 3000
		// to 9123 through SmsManager.
		buy(activity, 1, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> latestMessage().startsWith("Aplikasi Akan SMS Otomatis"));
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("9123", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("KM123 3000", sms.getLastSentTextMessageParams().getText());
		assertTrue(latestMessage().startsWith("Terimakasih, Anda Akan Mendapat SMS Kode Download"));
	}

	static void enterCode(CurlActivity activity, String code) {
		// The neutral button opens an input dialog whose view is the EditText.
		buy(activity, 1, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText(code);
		tap(input, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void downloadCodeBuysTheBookOnlyWhenValid() throws Exception {
		CurlActivity activity = start();
		// A code the server never issued gets a reply of WRONG1;failed, which the app shows as
		// Download Gagal, and the book keeps status 01.
		enterCode(activity, "WRONG1");
		waitFor(() -> latestMessage().equals("Download Gagal"));
		assertEquals("01", CurlActivity.dataSource.getBarang("102").getStatus());
		// With the server down, the request fails and the app reports Error Downloading.
		store.stop();
		enterCode(activity, "KODE42");
		waitFor(() -> latestMessage().equals("Error Downloading"));

		// A new server starts with no codes, so KODE42 is added for 102. The server matches the
		// code exactly, so the reader starting shows the app trimmed and upper-cased ' kode42 '
		// before sending it.
		startStore();
		store.addCode("KODE42", "102");
		enterCode(activity, " kode42 ");
		assertReaderStartedFor(activity, "102");
	}

	@Test
	public void failedDownloadOrArchiveIsReportedAndNotStored() throws Exception {
		CurlActivity activity = start();
		buttons(activity.findViewById(R.id.scrollkonten)).get(0).performClick();
		store.stop();
		// With the server stopped, a direct download fails, and the progress dialog it opened is
		// closed again.
		activity.download("http://bookstore.example/dldo/101.zip", null, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> latestMessage().equals("Error Downloading"));
		assertFalse(progress.isShowing());

		// nopage.zip holds only the listing entry, which names a page the archive does not
		// contain.
		File folder = Files.createTempDirectory("store").toFile();
		File nopage = new File(folder, "nopage.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(nopage))) {
			zip.putNextEntry(new ZipEntry("568240452"));
			zip.write("101_gone.png".getBytes("UTF-8"));
		}
		// the same archive cut short in its one entry
		Files.write(new File(folder, "broken.zip").toPath(), Arrays.copyOf(Files.readAllBytes(nopage.toPath()), 40));
		// The previous server was stopped above, which frees the port for this one.
		store = new Bookstore(folder); // its files are served as covers
		ShadowAlertDialog.reset();
		activity.download("http://bookstore.example/images/ebook/big_broken.zip", null, null);
		waitFor(() -> latestMessage().equals("Error Downloading"));
		// The cut-short archive is reported as an error, and book 101 keeps its catalogue status
		// 00.
		assertEquals("00", CurlActivity.dataSource.getBarang("101").getStatus());

		// A complete archive whose listing names a missing file ends with the offer to download
		// again.
		activity.download("http://bookstore.example/images/ebook/big_nopage.zip", null, null);
		waitFor(() -> latestMessage().equals("Maaf, Ada File Yang Hilang. Apakah Ingin Download Ulang?"));
	}
}
