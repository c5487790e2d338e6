/*
 * Builds the main store screen: after a three-second splash it shows rotating banners and a
 * two-column grid of catalogue entries read from the local database, then refreshes that grid from
 * an online XML feed on a background task. Each entry's action depends on its two-digit status
 * string: it can open a server page in a WebView dialog, start a purchase or code-redemption
 * request, or open the reader. Downloads fetch a zip into apppath, unpack it, and store the list
 * of unpacked page files with status "04". The WebView page talks back through JavaScript alerts
 * whose text is split on ';'. pendingId and pendingCode carry the chosen entry from a click to the
 * later download.
 */
package com.syvovia.kimungnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Single activity owning the splash, banner flipper, catalogue grid, download and unzip logic, and
 * the purchase dialogs; inner AsyncTasks do network work off the UI thread and rebuild views in
 * their onPostExecute.
 */
public class CurlActivity extends Activity {
	Context app;

	ImageView buttonr;
	ProgressBar progressbarr;
	LinearLayout scrollkonten2;
	/**
	 * Static, so it stays shared with code outside this instance; opened once in onCreate and used
	 * by tablenih, xml, intentstart and both download paths.
	 */
	static DBDataSource dataSource;
	kimungdb lastBarang;
	ImageView imgkntn;
	WebView webkonten;
	AViewFlipper viewFlipper;
	static ImageView rbb;
	/**
	 * External-storage folder where thumbnails, downloaded zips and unpacked page files live; it
	 * ends with a separator because other code appends file names to it directly.
	 */
	String apppath = Environment.getExternalStorageDirectory()
			+ File.separator + "android" + File.separator + "data"
			+ File.separator + "com.syvovia.kimung" + File.separator;

	/**
	 * Sent as programid, and together with RESELLER and android_id forms the path of every server
	 * URL built in this class.
	 */
	String PRID = "km123";
	String RESELLER = "RI";
	String NMAPPS = "KIMUNG";

	/**
	 * Number of catalogue rows currently added by tablenih; LongOperation removes this many views
	 * before rebuilding, so it must rise by exactly one per added row.
	 */
	private int vwcnt = 0;
	private int state = 0;
	/**
	 * Database id of the entry whose download was last started; download and download2 write the
	 * unpacked result to this id, so it must be set before the transfer finishes.
	 */
	long pendingId;

	/**
	 * Content code matching pendingId, used after a download to reopen the entry through
	 * intentstart.
	 */
	String pendingCode = "";
	/**
	 * Device identifier sent to the server and stored on records; onCreate sets it to uniqueid()
	 * plus "j".
	 */
	String android_id = "";

	int height, width;

	/**
	 * Listens for incoming SMS broadcasts; registered in onCreate and onResume and unregistered in
	 * onPause.
	 */
	BroadcastReceiver receiver_SMS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
			}
		}
	};

	/**
	 * Shows the splash layout, opens the database and schedules RunTwo after 3000 ms on the main
	 * thread, so the grid and flipper only exist once that delay has passed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// Must be assigned before uniqueid(), which reads system services through app.
		app = this;
		android_id = uniqueid() + "j";
		new File(apppath).mkdirs();

		dataSource = new DBDataSource(this);
		dataSource.open();

		// A Handler made on the UI thread runs the posted Runnable on that thread, so RunTwo can
		// replace the content view directly.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				RunTwo();
			}
		}, 3000);

		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(receiver_SMS, filter);

		// Looked up while the splash layout is showing, so it refers to that layout's view, not
		// the one created in RunTwo.
		rbb = (ImageView) findViewById(R.id.buttonr);
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; null active
	 * info means offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Shows the main screen after the splash delay
	private void RunTwo() {

		// Replaces the splash; every view lookup below depends on this layout being set first.
		setContentView(R.layout.menu_1_1);

		viewFlipper = (AViewFlipper) findViewById(R.id.flipper);
		viewFlipper.setInAnimation(this, R.anim.in_right);
		viewFlipper.setOutAnimation(this, R.anim.out_left);

		// Every touch on the flipper goes through this detector so MyGestureDetector can handle
		// flings and confirmed taps.
		final GestureDetector gestureDetector = new GestureDetector(
				new MyGestureDetector());
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return false;
				} else
					return true;
			}
		});

		// Starts auto-rotation; MyGestureDetector stops and restarts it around manual swipes.
		viewFlipper.setAutoStart(true);
		viewFlipper.startFlipping();
		int[] bannerImages = { R.drawable.banner,
				R.drawable.banner_rumponpinreader };

		// Children are added in array order, so the second image becomes child index 1, which
		// onSingleTapConfirmed checks.
		for (int i = 0; i < bannerImages.length; i++) {
			setFlipperImage(bannerImages[i]);
		}

		scrollkonten2 = (LinearLayout) findViewById(R.id.scrollkonten);
		progressbarr = (ProgressBar) findViewById(R.id.progressbarr);
		buttonr = (ImageView) findViewById(R.id.buttonr);
		// Draws the grid from the cached database rows at once, then LongOperation fetches the
		// feed and redraws it.
		tablenih();

		LongOperation lo = new LongOperation();
		lo.execute("w");

	}

	/**
	 * Wraps one drawable in a stretched ImageView and appends it as the next flipper child.
	 */
	private void setFlipperImage(int res) {
		final ImageView image = new ImageView(app);
		image.setScaleType(ScaleType.FIT_XY);
		image.setAdjustViewBounds(true);
		image.setImageResource(res);
		viewFlipper.addView(image);
	}

	/**
	 * Public with a single View parameter so a layout can bind it as a click handler; it re-runs
	 * the online refresh and grid rebuild.
	 */
	public void getDataR(View v) {
		LongOperation lo = new LongOperation();
		lo.execute("w");
	}

	/**
	 * Appends one table per pair of database entries to scrollkonten2, using views from the layout
	 * only as templates for layout parameters. The inner loop builds two cells and advances j once
	 * between them, so with 3 entries the rows are [0,1] and [2, invisible filler]; with 2
	 * entries, a single row [0,1].
	 */
	private void tablenih() {
		TableRow row1;
		TableRow row2;
		TableLayout layout = (TableLayout) findViewById(R.id.table);
		TextView tvJudul;
		TextView tvHarga;
		TableLayout tablesrc1 = (TableLayout) findViewById(R.id.table1);
		LinearLayout linearsrc;
		LinearLayout linearsrc1;

		linearsrc = (LinearLayout) findViewById(R.id.linear1);
		linearsrc1 = (LinearLayout) findViewById(R.id.linear2);

		ImageButton buttact = (ImageButton) findViewById(R.id.buttact);

		// Reads every stored entry; an empty list adds no rows and leaves vwcnt unchanged.
		ArrayList<kimungdb> values = dataSource.getAllBarang();

		LinearLayout linearKonten1;
		LinearLayout linearKonten2;
		LinearLayout linearKonten3;

		ImageView gmbrKonten;
		ImageView gmbrks;

		for (int j = 0; j < values.size(); j++) {
			// Counted per outer iteration, that is per row, matching the one table1 appended at
			// the end of each pass.
			vwcnt = vwcnt + 1;
			row1 = new TableRow(this);
			row2 = new TableRow(this);
			TableLayout table1 = new TableLayout(this);
			table1.setStretchAllColumns(true);
			table1.setShrinkAllColumns(true);
			table1.setLayoutParams(tablesrc1.getLayoutParams());
			// Every row shares this fixed id so LongOperation can find and remove them one at a
			// time with findViewById.
			table1.setId(9913);

			TableLayout table2 = new TableLayout(this);
			table2.setStretchAllColumns(true);
			table2.setShrinkAllColumns(true);
			table2.setLayoutParams(tablesrc1.getLayoutParams());

			boolean keluar = false;
			// Runs at most twice per row: the first pass builds the left cell, and the second
			// builds the right cell after j has been advanced.
			for (int i = 0; i < 2; i++) {
				linearKonten1 = new LinearLayout(this);
				linearKonten1.setOrientation(LinearLayout.HORIZONTAL);
				linearKonten1.setBackgroundColor(Color.argb(0xFF, 114, 114,
						114));
				linearKonten1.setPadding(10, 10, 10, 10);
				linearKonten1.setLayoutParams(linearsrc.getLayoutParams());

				linearKonten2 = new LinearLayout(this);
				linearKonten2.setOrientation(LinearLayout.VERTICAL);
				linearKonten2.setLayoutParams(linearsrc1.getLayoutParams());

				gmbrks = (ImageView) findViewById(R.id.gmbrkon);
				gmbrKonten = new ImageView(this);
				gmbrKonten.setLayoutParams(gmbrks.getLayoutParams());
				gmbrKonten.setScaleType(ScaleType.FIT_XY);
				gmbrKonten.setAdjustViewBounds(true);
				gmbrKonten.setImageResource(R.drawable.coverdefult_rmpi);
				// Uses the cached cover at apppath + "big_" + thumb when present; otherwise
				// DownloadImageTask fetches it, shows it and saves it under that same name, so the
				// next rebuild reads the local file.
				if ((new File(apppath + "big_" + values.get(j).getThumb()))
						.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(apppath + "big_"
							+ values.get(j).getThumb());
					gmbrKonten.setImageBitmap(bmp);
				} else {
					// The placeholder cover set above stays if the image download fails.
					new DownloadImageTask(gmbrKonten)
							.execute("http://bookstore.example/images/ebook/big_"
									+ values.get(j).getThumb());
				}

				tvJudul = new TextView(this);
				tvJudul.setTextColor(Color.argb(0xFF, 240, 225, 58));
				tvJudul.setText(values.get(j).getJudul());
				tvJudul.setPadding(25, 0, 0, 10);
				tvJudul.setEllipsize(TextUtils.TruncateAt.END);
				tvJudul.setLines(2);

				tvHarga = new TextView(this);
				tvHarga.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
				tvHarga.setTextColor(Color.WHITE);

				// A price of exactly "0" shows "Free"; any other string is shown as "Rp
				// <price>,-", for example "15000" becomes "Rp 15000,-".
				if (values.get(j).getHarga().equals("0")) {
					tvHarga.setText("Free");
				} else {
					tvHarga.setText("Rp " + values.get(j).getHarga() + ",-");
				}
				tvHarga.setPadding(25, 0, 0, 10);
				final ImageButton buttKonten = new ImageButton(this);

				// The status string picks both the button image here and the click action below; a
				// status outside "00" to "04" gets no image and a click does nothing.
				final String stbt = values.get(j).getStatus();
				if (stbt.equals("00")) {
					buttKonten.setImageResource(R.drawable.download_b);
				} else if (stbt.equals("01")) {
					buttKonten.setImageResource(R.drawable.beli_b);
				} else if (stbt.equals("02")) {
					buttKonten.setImageResource(R.drawable.download_b);
				} else if (stbt.equals("03")) {
					buttKonten.setImageResource(R.drawable.redownload_b);
				} else if (stbt.equals("04")) {
					buttKonten.setImageResource(R.drawable.baca_b);
				}
				// Copied into finals so each cell's listener keeps its own entry's values after
				// the loop moves on.
				final String idk = values.get(j).getIdkonten();
				final String jds = values.get(j).getJudul();
				final long idBarang = values.get(j).getId();
				final String hrg = values.get(j).getHarga();

				buttKonten.setBackgroundColor(Color.TRANSPARENT);
				buttKonten.setScaleType(ScaleType.MATRIX);
				buttKonten.setAdjustViewBounds(true);
				buttKonten.setLayoutParams(buttact.getLayoutParams());
				// Shared by the button and the cover image, so tapping either does the same thing;
				// it first swaps the button to its pressed drawable.
				View.OnClickListener clickListener = new View.OnClickListener() {
					public void onClick(final View v) {
						// Status "00" opens the dldof page in a WebView dialog; that page may
						// later trigger a download through the "download" alert.
						if (stbt.equals("00")) {
							buttKonten.setImageResource(R.drawable.download_a);
							if (!isNetworkAvailable()) {
								alertshow("Tidak ada koneksi internet");
							} else {
								try {
									createHTMLDialog(
											app,
											NMAPPS,
											0,
											1,
											"http://bookstore.example/dldof/" + idk
													+ "/" + PRID + "/"
													+ RESELLER + "/"
													+ android_id);
									// Set only after the dialog was created without an exception,
									// so a later download writes to this entry.
									pendingId = idBarang;
									pendingCode = idk;
								} catch (IOException e) {
								}

							}
						} else if (stbt.equals("01")) {
							// Status "01" offers two ways to buy: "PULSA" starts Activation with
							// the program id and price, and "KODE" asks for a code and sends it to
							// Activation2.
							buttKonten.setImageResource(R.drawable.beli_a);
							if (!isNetworkAvailable()) {
								alertshow("Tidak ada koneksi internet");
							} else {
								// Set before the dialog appears, because either purchase path can
								// end in download, which uses these values.
								pendingId = idBarang;
								pendingCode = idk;

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										app);
								// set title
								alertDialogBuilder.setTitle("");

								// set dialog message
								alertDialogBuilder
										.setMessage(
												"Pilih Metode Untuk Membeli "
														+ jds + ":")
										.setCancelable(false)
										.setPositiveButton(
												"PULSA",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														Activation a = new Activation();
														a.execute(PRID, hrg);
													}
												})
										.setNeutralButton(
												"KODE",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														AlertDialog.Builder alert = new AlertDialog.Builder(
																app);
														final EditText input = new EditText(
																app);
														alert.setMessage("Masukkan Kode Download:");

														alert.setView(input);

														alert.setPositiveButton(
																"Ok",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																		// The code is trimmed here, and Activation2 also
																		// uppercases it before posting.
																		String value = input
																				.getText()
																				.toString()
																				.trim();
																		// Argument order must match the indexes Activation2
																		// reads: token, idebook, price, programid, deviceid,
																		// kodereseller, merchantcode.
																		Activation2 activation = new Activation2();
																		activation.execute(
																				value,
																				idk,
																				hrg,
																				PRID,
																				android_id,
																				"RI",
																				"bookstore");
																	}
																});

														alert.setNegativeButton(
																"Batal",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																		// Canceled.
																		dialog.cancel();
																	}
																});

														alert.show();
													}
												})
										.setNegativeButton(
												"Batal",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								AlertDialog alertDialog = alertDialogBuilder
										.create();

								// show it
								alertDialog.show();
							}
						} else if (stbt.equals("02")) {
							// Statuses "02" and "03" both open the dldoa page; only the pressed
							// drawable differs.
							if (!isNetworkAvailable()) {
								alertshow("Tidak ada koneksi internet");
							} else {
								buttKonten
										.setImageResource(R.drawable.download_a);
								try {
									createHTMLDialog(
											app,
											NMAPPS,
											0,
											1,
											"http://bookstore.example/dldoa/" + idk
													+ "/" + PRID + "/"
													+ RESELLER + "/"
													+ android_id);
									pendingId = idBarang;
									pendingCode = idk;
								} catch (IOException e) {
								}
							}
						} else if (stbt.equals("03")) {
							if (!isNetworkAvailable()) {
								alertshow("Tidak ada koneksi internet");
							} else {
								buttKonten
										.setImageResource(R.drawable.redownload_a);
								try {
									createHTMLDialog(
											app,
											NMAPPS,
											0,
											1,
											"http://bookstore.example/dldoa/" + idk
													+ "/" + PRID + "/"
													+ RESELLER + "/"
													+ android_id);
									pendingId = idBarang;
									pendingCode = idk;
								} catch (IOException e) {
								}
							}
						} else if (stbt.equals("04")) {
							// Status "04" needs no network: intentstart checks the local page
							// files and opens the reader or offers a re-download.
							buttKonten.setImageResource(R.drawable.baca_a);
							try {
								intentstart(idk);
							} catch (IOException e) {
							}
						}
					}
				};
				buttKonten.setOnClickListener(clickListener);
				gmbrKonten.setOnClickListener(clickListener);
				linearKonten2.addView(tvJudul);
				linearKonten2.addView(tvHarga);
				linearKonten2.addView(buttKonten);
				linearKonten1.addView(gmbrKonten);
				linearKonten1.addView(linearKonten2);
				row2.addView(linearKonten1);

				// Only the last entry in the list can end a row early.
				if (j == values.size() - 1) {
					// invisible filler so an odd last item keeps its column width
					TableRow.LayoutParams fillerParams = new TableRow.LayoutParams(0,
							TableRow.LayoutParams.MATCH_PARENT, 1.0f);
					fillerParams.setMargins(10, 10, 10, 10);
					linearKonten3 = new LinearLayout(this);
					linearKonten3.setOrientation(LinearLayout.HORIZONTAL);
					linearKonten3
							.setBackgroundColor(Color.argb(0xFF, 114, 114, 114));
					linearKonten3.setLayoutParams(fillerParams);
					// With an odd count the last row holds one real cell, so an invisible filler
					// of equal weight keeps that cell at half width.
					if (values.size() % 2 == 1) {
						linearKonten3.setVisibility(View.INVISIBLE);
						row2.addView(linearKonten3);
					}
					keluar = true;
				}
				// Stops the inner loop so the j++ below cannot step past the end of the list.
				if (keluar) {
					break;
				}
				// Moves to the second entry of the pair; together with the outer j++ this advances
				// j by two per row.
				if (i == 0) {
					j++;
				}
			}
			// Nests row2 in table2, inside row1, inside table1, which carries the id 9913 used for
			// removal.
			table2.addView(row2);
			row1.addView(table2);
			table1.addView(row1);
			scrollkonten2.addView(table1);

		}

	}

	/**
	 * Sets text size from the current orientation: 14 dip in landscape, and 10 dip in portrait or
	 * any other value.
	 */
	public void changeSize(TextView myView) {
		int orient = getResources().getConfiguration().orientation;
		switch (orient) {
		case Configuration.ORIENTATION_PORTRAIT:
			myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			break;
		default:
			myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			break;
		}
	}

	/**
	 * Shows a modal message titled with NMAPPS that only the OK button closes.
	 */
	public void alertshow(String message) {
		new AlertDialog.Builder(app)
				.setTitle(NMAPPS)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								return;
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * Reads the entry's stored html field as a comma-separated list of file names under apppath,
	 * for example "a.html,b.html" checks apppath+"a.html" and apppath+"b.html". If any is missing
	 * it resets the record to status "03" with empty html, refreshes the grid and offers a
	 * re-download; otherwise it starts CurlActivity1 with the code as the "episode" extra.
	 */
	public void intentstart(String idkonten) throws IOException {
		int ada = 0;
		kimungdb existing = dataSource.getBarang(idkonten);
		String[] pages = existing.getHtml().split(",");
		for (String page : pages) {

			if (!new File(apppath + page).exists()) {
				ada = 1;
			}
		}
		if (ada == 1) {
			// A new record carrying only the id and changed fields is what updateBarang receives,
			// so the stored pages are cleared and the button shows the re-download state after the
			// refresh.
			kimungdb barang = new kimungdb();
			barang.setId(existing.getId());
			barang.setHtml("");
			barang.setStatus("03");
			barang.setDeviceid(android_id);
			dataSource.updateBarang(barang);

			LongOperation lo = new LongOperation();
			lo.execute("w");

			AlertDialog.Builder alert = new AlertDialog.Builder(app);
			alert.setTitle(NMAPPS).setMessage("Maaf, Ada File Yang Hilang. Apakah Ingin Download Ulang?").setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								createHTMLDialog(app, NMAPPS, 0, 1,
										"http://bookstore.example/dldoa/" + idkonten + "/"
												+ PRID + "/" + RESELLER + "/"
												+ android_id);
							} catch (IOException e) {
							}
						}
					}).setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setCancelable(true).create().show();

		} else {
			Intent intentuz = new Intent(app, CurlActivity1.class);
			intentuz.putExtra("episode", idkonten);
			startActivity(intentuz);
		}
	}

	/**
	 * Shows a spinner, then on a new thread streams the URL into apppath under the URL's last path
	 * segment, unpacks it, and saves the unpacked file list to pendingId with status "04". With a
	 * WebView and dialog given it signals the page and closes the dialog; with both null it
	 * refreshes the grid itself. Any IOException, including a failed unzip, dismisses the spinner
	 * and shows "Error Downloading".
	 */
	public void download(String url, WebView wv, AlertDialog ab) {
		final String file_url = url;

		// File takes the text after the last separator, so a URL ending in "/dldo/K1" saves the
		// archive as "K1".
		final String fname = new File(url).getName();
		final ProgressDialog myProgress = new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setMessage("Downloading...");
		myProgress.setCancelable(false);
		myProgress.show();

		new Thread(new Runnable() {
			public void run() {
				try {

					URL url = new URL(file_url);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(true);
					urlConnection.connect();

					File SDCardRoot = new File(apppath);
					File file = new File(SDCardRoot, fname);
					FileOutputStream fileOutput = new FileOutputStream(file);
					InputStream inputStream = urlConnection.getInputStream();

					int totalSize = urlConnection.getContentLength();
					myProgress.setMax(totalSize);
					int downloadedSize = 0;
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						myProgress.setProgress(downloadedSize);
					}
					fileOutput.close();
					inputStream.close();
					myProgress.dismiss();

					// Turning an unzip failure into an IOException sends it to the same error path
					// as a network failure.
					if (!unpackZip(apppath, fname)) {
						throw new IOException();
					}

					kimungdb barang = new kimungdb();
					barang.setId(pendingId);
					// The html field gets the text of the file "568240452" in apppath, read by
					// readData with line breaks removed.
					barang.setHtml(readData(apppath + "568240452"));
					barang.setStatus("04");
					barang.setDeviceid(android_id);
					dataSource.updateBarang(barang);

					// Null for both comes from DownloadFile and Activation2; createHTMLDialog
					// passes its WebView and dialog.
					if (wv == null && ab == null) {
						runOnUiThread(new Runnable() {
							public void run() {
								LongOperation a = new LongOperation();
								a.execute("w");
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								// The page's script sees this alert and bounces it back to
								// onJsAlert as "refresh", which runs LongOperation.
								wv.loadUrl("javascript:alert('refresh;');");
								ab.dismiss();
							}
						});
					}

					new File(apppath + "568240452").delete();

					// Runs after the record was updated to "04", so intentstart finds the new file
					// list and opens the reader.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								intentstart(pendingCode);
							} catch (IOException e) {
							}
						}
					});

				} catch (MalformedURLException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							myProgress.dismiss();
							if (wv != null) {
								wv.loadUrl("javascript:alert('Error Downloading');");
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(app);
								alert.setMessage("Error Downloading");
								alert.setNegativeButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										});
								alert.show();
							}
						}
					});
				} catch (IOException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							myProgress.dismiss();
							if (wv != null) {
								wv.loadUrl("javascript:alert('Error Downloading');");
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(app);
								alert.setMessage("Error Downloading");
								alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								});
								alert.show();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Works like download but saves the archive under a random 9-character name of digits and
	 * capital letters, for example "7QX03KZ1B", stores the text of the "568240452" file as html
	 * with status "04" for pendingId, and sets no device id.
	 */
	public void download2(String url) {
		final String file_url = url;

		// random 9-character name for the downloaded archive
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder(9);
		for (int i = 0; i < 9; i++)
			sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
					.charAt(rnd
							.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
									.length())));
		final String fname = sb.toString();

		final ProgressDialog myProgress = new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setMessage("Downloading...");
		myProgress.setCancelable(false);
		myProgress.show();

		new Thread(new Runnable() {
			public void run() {
				try {

					URL url = new URL(file_url);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(true);
					urlConnection.connect();

					File SDCardRoot = new File(apppath);
					File file = new File(SDCardRoot, fname);
					FileOutputStream fileOutput = new FileOutputStream(file);
					InputStream inputStream = urlConnection.getInputStream();

					int totalSize = urlConnection.getContentLength();
					myProgress.setMax(totalSize);
					int downloadedSize = 0;
					byte[] buffer = new byte[1024];
					int bufferLength = 0;

					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						myProgress.setProgress(downloadedSize);
					}
					fileOutput.close();
					inputStream.close();
					myProgress.dismiss();

					if (unpackZip(apppath, fname)) {
						String ht = readData(apppath + "568240452");
						AlertDialog.Builder alert = new AlertDialog.Builder(app);
						alert.setMessage(ht);
						alert.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								});

						kimungdb barang = new kimungdb();
						barang.setId(pendingId);
						barang.setHtml(ht);
						barang.setStatus("04");
						dataSource.updateBarang(barang);

					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(app);
						alert.setMessage("GAGAL UNZIP");
						alert.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								});
					}

				} catch (MalformedURLException e) {
					myProgress.dismiss();
				} catch (IOException e) {
					myProgress.dismiss();
				}
			}
		}).start();
	}

	/**
	 * Returns the file's lines joined with no separator, so "a.html,\nb.html" becomes
	 * "a.html,b.html"; on a missing or unreadable file it returns whatever was read, empty if
	 * nothing.
	 */
	public String readData(String desfile) {
		StringBuilder text = new StringBuilder();

		File file = new File(desfile);
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
			}

			br.close();
		} catch (IOException e) {
		}

		return text.toString();
	}

	/**
	 * Extracts every entry of path+zipname into path, replacing existing files, and deletes the
	 * archive when all entries are written; path must end with a separator because both names are
	 * joined directly. Any IOException returns false and leaves the archive in place.
	 */
	private boolean unpackZip(String path, String zipname) {
		InputStream is;
		ZipInputStream zis;
		boolean result = false;
		File filesrc = new File(path + zipname);
		try {

			is = new FileInputStream(path + zipname);

			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;
			// A trailing separator is added so a sibling folder whose name starts with the same
			// text does not pass the prefix test below.
			String basePath = new File(path).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}

			while ((ze = zis.getNextEntry()) != null) {

				String filename = ze.getName();
				File outFile = new File(path + filename);
				// Entries whose resolved location falls outside path, for example names containing
				// "../", are skipped without being written.
				if (!outFile.getCanonicalPath().startsWith(basePath)) {
					zis.closeEntry();
					continue;
				}
				// Deleted first so the new content fully replaces any earlier copy.
				if (outFile.exists()) {
					outFile.delete();
				}
				FileOutputStream fout = new FileOutputStream(path + filename);

				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}

				fout.close();
				zis.closeEntry();
			}

			is.close();
			zis.close();
			filesrc.delete();
			result = true;
		} catch (IOException e) {
			result = false;
		}

		return result;
	}

	/**
	 * Runs on LongOperation's background thread: GETs the catalogue feed with program id, reseller
	 * code, empty username and device id, joins the body into one string with line breaks dropped,
	 * and hands it to xml. Network and parse errors are swallowed, leaving the database as it was.
	 */
	private void getContentOnline() {
		HttpClient client = new DefaultHttpClient();
		String urlAddr = "http://bookstore.example/xml/ebook.php?programid=" + PRID
				+ "&kodereseller=" + RESELLER + "&username=&deviceid="
				+ android_id;

		HttpGet request = new HttpGet(urlAddr);
		try {
			HttpResponse response = client.execute(request);
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line);
			}
			in.close();
			String html = str.toString();
			xml(html);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
	}

	/**
	 * Walks the feed with a pull parser, remembering the most recent start tag and assigning the
	 * next non-blank text to the matching local. A serviceid text closes an entry and writes it:
	 * new idebook values are inserted, existing ones are updated. Locals are not reset between
	 * entries, so a field missing from one entry keeps the previous entry's value.
	 */
	public void xml(String xml) throws XmlPullParserException, IOException {
		String idebook = "";
		String ebook_code = "";
		String title = "";
		String authors = "";
		String publisher = "";
		String category = "";
		String imageURL = "";
		String imageFILE = "";
		String price = "";
		String status = "";

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		String lastTag = "";
		xpp.setInput(new StringReader(xml));
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
				System.out.println("Start document");
			} else if (eventType == XmlPullParser.START_TAG) {
				lastTag = xpp.getName();
			} else if (eventType == XmlPullParser.END_TAG) {
				System.out.println("End tag " + xpp.getName());
			} else if (eventType == XmlPullParser.TEXT) {
				// Whitespace-only text is ignored, but lastTag is still cleared below, so only the
				// first text after a start tag is recorded.
				if (!xpp.getText().replaceAll("\\s", "").equals("")) {
					if (lastTag.equals("idebook")) {
						idebook = xpp.getText();
					} else if (lastTag.equals("ebook_code")) {
						ebook_code = xpp.getText();
					} else if (lastTag.equals("title")) {
						title = xpp.getText();
					} else if (lastTag.equals("authors")) {
						authors = xpp.getText();
					} else if (lastTag.equals("publisher")) {
						publisher = xpp.getText();
					} else if (lastTag.equals("category")) {
						category = xpp.getText();
					} else if (lastTag.equals("imageURL")) {
						imageURL = xpp.getText();
					} else if (lastTag.equals("imageFILE")) {
						imageFILE = xpp.getText();
					} else if (lastTag.equals("price")) {
						price = xpp.getText();
					} else if (lastTag.equals("status")) {
						status = xpp.getText();
					} else if (lastTag.equals("serviceid")) {
						// serviceid closes an entry: store or update it
						String serviceid = xpp.getText();

						// A null result is treated as a new entry.
						kimungdb existing = dataSource.getBarang(idebook);
						if (existing == null) {
							lastBarang = dataSource.createBarang(imageFILE, "",
									title, authors, publisher, category,
									ebook_code, android_id, status, imageURL,
									price, idebook, serviceid);
						} else {
							// Entries not yet unpacked take the feed's status and price and lose
							// any stored pages.
							if (!existing.getStatus().equals("04")) {
								kimungdb barang = new kimungdb();
								barang.setId(existing.getId());
								barang.setHtml("");
								barang.setStatus(status);
								barang.setDeviceid(android_id);
								barang.setHarga(price);
								dataSource.updateBarang(barang);
							} else {
								// Unpacked entries keep their pages and "04" status; only a
								// changed price is written, for example a stored "5000" with feed
								// "7000" saves "7000".
								if (!existing.getHarga().equals(price)) {
									kimungdb barang = new kimungdb();
									barang.setId(existing.getId());
									barang.setHtml(existing.getHtml());
									barang.setStatus(existing.getStatus());
									barang.setDeviceid(android_id);
									barang.setHarga(price);
									dataSource.updateBarang(barang);
								} else {
									kimungdb barang = new kimungdb();
									barang.setId(existing.getId());
									barang.setHtml(existing.getHtml());
									barang.setStatus(existing.getStatus());
									barang.setDeviceid(android_id);
									dataSource.updateBarang(barang);
								}
							}

						}
					}
				}
				// Cleared after every text event so stray text later in the same element cannot
				// overwrite a field.
				lastTag = "";
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Concatenates the secure ANDROID_ID with the telephony device id; it reads services through
	 * app, which must already be set.
	 */
	public String uniqueid() {
		TelephonyManager tManager = (TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE);
		String androidid = Settings.Secure.getString(
				app.getContentResolver(), Settings.Secure.ANDROID_ID);
		String deviceid = tManager.getDeviceId();
		return androidid + deviceid;
	}

	/**
	 * Marks that the activity left the foreground so the next onResume refreshes the grid.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver_SMS);
		resumeReload = 1;
	}

	int resumeReload = 0;

	/**
	 * Re-registers the SMS receiver and refreshes only if a pause happened and RunTwo has already
	 * created progressbarr.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(receiver_SMS, filter);
		if (resumeReload == 1 && progressbarr != null) {
			LongOperation lo = new LongOperation();
			lo.execute("w");
			resumeReload = 0;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Turns horizontal flings into manual flipper steps and a tap on the second banner into a
	 * market link.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * In pixels, as are SWIPE_MAX_OFF_PATH distances; the velocity limit is in pixels per
		 * second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			System.out.println(" in onFling() :: ");

			// A fling drifting more than 250 px vertically is not a swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// Right-to-left swipe: e1.x 400 to e2.x 200 gives 200 > 120, and with enough speed the
			// next banner shows.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				// The next screen comes in from the right while
				// the current one goes out to the left
				viewFlipper.stopFlipping();
				viewFlipper.setInAnimation(app, R.anim.in_right);
				viewFlipper.setOutAnimation(app, R.anim.out_left);
				viewFlipper.showNext();
				viewFlipper.setAutoStart(true);
				viewFlipper.startFlipping();
			}

			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				// Left-to-right swipe shows the previous banner with mirrored animations, then
				// restores the forward animations so automatic flipping keeps sliding the usual
				// way.
				viewFlipper.stopFlipping();
				viewFlipper.setInAnimation(app, R.anim.in_left);
				viewFlipper.setOutAnimation(app, R.anim.out_right);
				viewFlipper.showPrevious();
				viewFlipper.setAutoStart(true);
				viewFlipper.startFlipping();

				viewFlipper.setInAnimation(app, R.anim.in_right);
				viewFlipper.setOutAnimation(app, R.anim.out_left);

			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// the second banner opens the reader app in the market
			if (viewFlipper.getDisplayedChild() == 1) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.syvovia.creader"));
				startActivity(intent);
			}
			return super.onSingleTapConfirmed(e);

		}
	}

	/**
	 * Shows url in a WebView inside a dialog and handles alerts from its page as commands:
	 * "download;<code>" starts download with this WebView and dialog, "refresh" rebuilds the grid,
	 * "gagal;<text>" shows the text, and anything else is shown whole. Only style 1 loads the url.
	 * The Close button sends "refresh;" into the page so the grid is refreshed through the same
	 * alert path.
	 */
	public void createHTMLDialog(Context context, String title,
			int resourceId, int style, final String url) throws IOException {
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);

		final WebView wv = new WebView(context);

		dbuilder.setView(wv);

		dbuilder.setTitle(title);
		dbuilder.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						wv.loadUrl("javascript:alert('refresh;');");
					}
				});

		final AlertDialog alertDialog = dbuilder.create();

		// Enables JavaScript, which the alert-based commands need.
		defaultWeb2(wv);

		// Cancelable loading indicator kept in step with page loads by the client below.
		final ProgressDialog prgd = ProgressDialog.show(app, "", "Loading...",
				true, true);

		wv.setWebViewClient(new WebViewClient() {
			// Holds a tap-to-reload page for the last followed link; onReceivedError shows it in
			// place of the failed page.
			String data = "";

			// Keeps followed links inside this WebView and records the reload page for that URL
			// before loading it.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				data = "<style>table{font-family:arial;" + "font-size: 24px;}" + "*{-webkit-tap-highlight-color:rgba(0,0,0,0);"
						+ "}" + "</style><script>function gt(){window.location = '" + url + "'}" + "</script>"
						+ "<table onclick='gt();' width='100%' style='height:100%;'><tr><td align='center' valign='center'>"
						+ "Connection Problem, Tap to reload" + "</td></tr></table>";
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				if (prgd.isShowing())
					prgd.dismiss();
			}

			// Shows the indicator again whenever the page loads further resources; onPageFinished
			// hides it.
			public void onLoadResource(WebView view, String url) {
				if (!prgd.isShowing())
					prgd.show();
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
				if (prgd.isShowing())
					prgd.dismiss();

				view.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "utf-8", null);

			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Example: "download;K1" gives sp[0] "download" and sp[1] "K1", which is appended
				// to the dldo path.
				String[] sp = message.split(";");
				if (sp[0].equals("download")) {
					String urlAddr = "http://bookstore.example/dldo/" + sp[1];
					download(urlAddr, wv, alertDialog);
					result.confirm();
				} else if (sp[0].equals("refresh")) {
					LongOperation lo = new LongOperation();
					lo.execute("w");
					result.confirm();
				} else {
					String s = message;
					if (sp[0].equals("gagal")) {
						s = sp[1];
					}
					new AlertDialog.Builder(app)
							.setTitle(NMAPPS)
							.setMessage(s)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
											return;
										}
									}).setCancelable(false).create().show();
				}
				// Returning true means the WebView shows no alert of its own; the page's script
				// resumes once result.confirm() is called.
				return true;
			}
		});

		if (style == 1) {
			wv.loadUrl(url);
		}
		alertDialog.show();
	}

	/**
	 * Reads a raw resource byte by byte into memory and decodes it with the platform default
	 * charset; a read error returns what was read so far.
	 */
	private String readTextFromResource(int resourceID) {
		InputStream raw = getResources().openRawResource(resourceID);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		int i;
		try {
			i = raw.read();
			while (i != -1) {
				stream.write(i);
				i = raw.read();
			}
			raw.close();
		} catch (IOException e) {
		}

		return stream.toString();
	}

	/**
	 * Same setup as defaultWeb2 plus a transparent background; consuming long clicks suppresses
	 * the WebView's default long-press handling.
	 */
	public void defaultWeb(WebView wb) {
		wb.setBackgroundColor(Color.TRANSPARENT);
		wb.setScrollBarStyle(8);
		wb.requestFocus();
		wb.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	public void defaultWeb2(WebView wb) {
		wb.setScrollBarStyle(8);
		wb.requestFocus();
		wb.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * Public View handler for binding from a layout; opens the store site in an external browser.
	 */
	public void openURL(View v) {
		String url = "http://bookstore.example";

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Wraps download for callers that have no WebView: doInBackground only starts download's own
	 * thread and returns, so this task's progress dialog closes while the transfer continues.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		/** Progress dialog shown while the file downloads. */
		ProgressDialog mProgressDialog;
		int lof = 0;
		int cof = 0;
		String fname;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(app);
			mProgressDialog.setMessage("Downloading file..");

			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressNumberFormat("%1d KB / %2d KB");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {

			download(aurl[0], null, null);
			return null;

		}

		protected void onProgressUpdate(int progress) {
			mProgressDialog.setProgress(progress);
		}

		@Override
		protected void onPostExecute(String unused) {

			mProgressDialog.cancel();
			mProgressDialog.dismiss();

		}

	}

	/**
	 * Fetches one image, shows it in bmImage and saves it to apppath under the URL's last segment,
	 * for example ".../big_x.jpg" becomes apppath + "big_x.jpg", the name tablenih checks next
	 * time.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		String filenameurl = "";
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			filenameurl = urldisplay.substring(urldisplay.lastIndexOf('/') + 1,
					urldisplay.length());
			Bitmap bitmap = null;
			try {
				InputStream in = new java.net.URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {

			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument has no effect.
				result.compress(Bitmap.CompressFormat.PNG, 40, bytes);
				File f = new File(apppath + filenameurl);
				try {
					f.createNewFile();
					FileOutputStream fo = new FileOutputStream(f);
					fo.write(bytes.toByteArray());
					fo.close();
				} catch (IOException ex) {
					Logger.getLogger(CurlActivity.class.getName()).log(
							Level.SEVERE, null, ex);
				}
				bmImage.setImageBitmap(result);
			}

		}
	}

	/**
	 * Redeems a download code: POSTs the token and entry details, then reads the reply split on
	 * ';'. A second field "failed" shows "Download Gagal"; a first field "download" starts
	 * download with the second field; anything else shows "Error Downloading".
	 */
	public class Activation2 extends AsyncTask<String, Void, String> {
		ProgressDialog mDialog;
		String hasil = "";

		@Override
		protected String doInBackground(String... args) {

			Map<String, String> params = new HashMap<String, String>();
			String host = "http://bookstore.example/download/mikrocontent/token.php";

			// Only the token is uppercased; every value is trimmed.
			params.put("token", args[0].trim().toUpperCase());
			params.put("idebook", args[1].trim());
			params.put("price", args[2].trim());
			params.put("programid", args[3].trim());
			params.put("deviceid", args[4].trim());
			params.put("kodereseller", args[5].trim());
			params.put("merchantcode", args[6].trim());

			HttpRequest req = new HttpRequest(host, params, HttpRequest.Method.POST);
			hasil = req.sendRequest();

			return hasil;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();

			// Example: "download;K1 " is trimmed and gives rs[0] "download", rs[1] "K1".
			String[] rs = result.trim().split(";");
			if (rs.length > 1 && rs[1].equals("failed")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(app);
				alert.setMessage("Download Gagal");
				alert.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				alert.show();
			} else if (rs[0].equals("download")) {
				// download and unzip
				String urlAddr = "http://bookstore.example/dldo/" + rs[1].trim();
				download(urlAddr, null, null);
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(app);
				alert.setMessage("Error Downloading");
				alert.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				alert.show();
			}
		}

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(app);
			mDialog.setMessage("Please Wait");
			mDialog.setCancelable(false);
			mDialog.show();
		}

	}

	/**
	 * Requests a purchase for the program id and price. A reply starting "00" asks before
	 * Tools.sendSMS sends the keyword in field 2 to the number in field 3; any other reply shows a
	 * message naming that keyword and number.
	 */
	public class Activation extends AsyncTask<String, Void, String> {
		ProgressDialog mDialog;
		String hasil = "";

		@Override
		protected String doInBackground(String... args) {

			Map<String, String> params = new HashMap<String, String>();
			String host = "http://bookstore.example/buy/mikrocontent/request.php";

			params.put("programid", args[0].trim());
			params.put("price", args[1].toUpperCase().trim());

			HttpRequest req = new HttpRequest(host, params, HttpRequest.Method.POST);
			hasil = req.sendRequest();
			return hasil;
		}

		@Override
		protected void onPostExecute(String result) {

			String s = result.trim();

			AlertDialog.Builder alert = new AlertDialog.Builder(app);
			alert.setMessage(s);
			alert.setNegativeButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();

						}
					});

			final String[] rs = s.split(";");
			// Example: "00;x;KW;1234" gives keyword "KW" and number "1234".
			if (rs[0].equals("00")) {

				AlertDialog.Builder al = new AlertDialog.Builder(app);
				al.setMessage("Aplikasi Akan SMS Otomatis Untuk Mendapatkan Kode Download:");
				al.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						dialog.dismiss();

						String kywrd = rs[2];
						String nmr = rs[3];
						Tools.sendSMS(nmr, kywrd, CurlActivity.this);

						AlertDialog.Builder alert = new AlertDialog.Builder(app);
						alert.setMessage("Terimakasih, Anda Akan Mendapat SMS Kode Download. Apabila anda mendapatkan SMS perintah tdk terdaftar silahkan SMS dengan format " + kywrd + " ke  nomor " + nmr + " menggunakan nomor XL anda, terimakasih");

						alert.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								});
						alert.show();

					}
				});
				al.setNegativeButton("Tidak",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();

							}
						});
				al.show();

			} else {

				String kywrd = rs[2];
				String nmr = rs[3];
				AlertDialog.Builder alert1 = new AlertDialog.Builder(app);
				alert1.setMessage("Mohon maaf, saat ini anda tidak menggunakan jaringan XL. Apabila anda ingin membeli konten ini silahan anda SMS dengan format " + kywrd + " ke  nomor " + nmr + " menggunakan nomor XL anda, terimakasih");

				alert1.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				alert1.show();
			}
			mDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(app);
			mDialog.setMessage("Please Wait for Activation");
			mDialog.setCancelable(false);
			mDialog.show();
		}

	}

	/**
	 * Refreshes the catalogue: the background step pulls the feed only when a network is
	 * connected, and the UI step removes the old rows and rebuilds the grid from the database. The
	 * progress bar it toggles exists only after RunTwo.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		final ProgressDialog myProgress = new ProgressDialog(app);
		String pp = "";

		@Override
		protected String doInBackground(String... params) {
			pp = params[0];
			if (isNetworkAvailable()) {
				getContentOnline();
			}

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// Every caller passes "w", so old rows are always cleared; each findViewById(9913)
			// returns the first remaining row, which is then removed, vwcnt times in total.
			if (!pp.equals("")) {
				if (vwcnt != 0) {
					for (int i = 0; i < vwcnt; i++) {
						View myView = findViewById(9913);
						myView.setVisibility(View.GONE);
						scrollkonten2.removeView(myView);
					}
				}
				vwcnt = 0;
			}

			// Rebuilding runs even when offline, redrawing the cached entries.
			tablenih();
			progressbarr.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPreExecute() {

			progressbarr.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

}
