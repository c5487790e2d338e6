/*
 * Holds the part of a catalogue row that DBDataSource copies in. The fields are package-private,
 * so DBDataSource sets them directly, while other code uses the getters and the few setters.
 */
package com.syvovia.kimungnew;

// One book of the catalogue, a row of DBDataSource's table.
public class kimungdb {
	/**
	 * The table's key; updateBarang finds the row to change by this value.
	 */
	long id;
	String thumb;
	String html;
	String judul;
	String deviceid;
	String status;
	String harga;
	String idkonten;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getJudul() {
		return judul;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHarga() {
		return harga;
	}

	public void setHarga(String harga) {
		this.harga = harga;
	}

	public String getIdkonten() {
		return idkonten;
	}
}
