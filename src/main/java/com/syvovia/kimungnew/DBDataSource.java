/*
 * Keeps the catalogue in one version-1 SQLite database whose single table holds each book as a row
 * keyed by an autoincrement id. open() must run before anything else, since every other method
 * uses the database it sets. Rows go in through createBarang, change by id through updateBarang,
 * and come out through query. All lookups share query, which turns each cursor row into a
 * kimungdb.
 */
package com.syvovia.kimungnew;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// The local catalogue: one SQLite table of kimungdb rows.
public class DBDataSource {
	/**
	 * COLUMNS follows the table's column order, so index 0 is id and the cursor indexes used in
	 * query match these positions.
	 */
	private static final String TABLE = "barang";
	private static final String[] COLUMNS = { "id", "thumb", "html", "judul",
			"authors", "publisher", "category", "ebook_code", "deviceid",
			"status", "imageurl", "harga", "idkonten", "serviceid" };

	private final SQLiteOpenHelper dbHelper;
	private SQLiteDatabase database;

	public DBDataSource(Context context) {
		dbHelper = new SQLiteOpenHelper(context, "kimung.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + TABLE
						+ " (id integer primary key autoincrement, thumb text,"
						+ " html text, judul text, authors text, publisher text,"
						+ " category text, ebook_code text, deviceid text,"
						+ " status text, imageurl text, harga text,"
						+ " idkonten text, serviceid text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		};
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public kimungdb createBarang(String... values) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			// values[i] fills COLUMNS[i + 1], skipping id, so the first value goes to thumb and
			// the thirteenth to serviceid. A fourteenth value would index past COLUMNS and throw
			// ArrayIndexOutOfBoundsException.
			row.put(COLUMNS[i + 1], values[i]);
		}
		long id = database.insert(TABLE, null, row);
		// The row is read back by its new id, so the caller gets it as stored, id included.
		return query("id = ?", String.valueOf(id)).get(0);
	}

	public void updateBarang(kimungdb barang) {
		ContentValues row = new ContentValues();
		// Only html, status, deviceid and harga are written, and a null field leaves its column as
		// it was. For example, a kimungdb with only id and status set changes just status.
		if (barang.html != null)
			row.put("html", barang.html);
		if (barang.status != null)
			row.put("status", barang.status);
		if (barang.deviceid != null)
			row.put("deviceid", barang.deviceid);
		if (barang.harga != null)
			row.put("harga", barang.harga);
		database.update(TABLE, row, "id = ?",
				new String[] { String.valueOf(barang.id) });
	}

	public ArrayList<kimungdb> getAllBarang() {
		return query(null);
	}

	public kimungdb getBarang(String idkonten) {
		ArrayList<kimungdb> found = query("idkonten = ?", idkonten);
		// The schema does not make idkonten unique; when several rows share one, query's id order
		// makes the lowest id the one returned.
		return found.isEmpty() ? null : found.get(0);
	}

	private ArrayList<kimungdb> query(String selection, String... args) {
		ArrayList<kimungdb> rows = new ArrayList<kimungdb>();
		// Rows come back in id order. Only the columns copied below are set on each kimungdb; its
		// other fields stay null.
		Cursor cursor = database.query(TABLE, COLUMNS, selection, args, null,
				null, "id");
		while (cursor.moveToNext()) {
			kimungdb barang = new kimungdb();
			barang.id = cursor.getLong(0);
			barang.thumb = cursor.getString(1);
			barang.html = cursor.getString(2);
			barang.judul = cursor.getString(3);
			barang.deviceid = cursor.getString(8);
			barang.status = cursor.getString(9);
			barang.harga = cursor.getString(11);
			barang.idkonten = cursor.getString(12);
			rows.add(barang);
		}
		cursor.close();
		return rows;
	}
}
