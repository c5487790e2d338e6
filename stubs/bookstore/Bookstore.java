/*
 * Stand-in for the bookstore server (http://bookstore.example/), which cannot be had here.
 * It serves just what the app calls, each answer computed from its data folder
 * (catalogue.txt: idebook|ebook_code|title|authors|publisher|category|imageFILE|price;
 * prices.txt: the prices sold by SMS; the covers; a folder of pages per book) and the request.
 * It is the billing stand-in too: it starts with no download code and no owner, and only
 * a caller's own addCode adds a code.
 */
package bookstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Bookstore {
	static final String[] TAGS = { "idebook", "ebook_code", "title", "authors",
			"publisher", "category", "imageFILE", "price" };
	static final String SMS_NUMBER = "9123";

	final File data;
	final HttpServer server;
	final Map<String, String> codes = new HashMap<>(); // download code -> idebook
	final Set<String> owners = new HashSet<>(); // deviceid/idebook
	final Map<String, String> archives = new HashMap<>(); // archive handed out -> idebook
	int requests;

	public Bookstore(File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	// A download code for a book, as the billing service gives one to a buyer.
	public synchronized void addCode(String code, String idebook) {
		codes.put(code, idebook);
	}

	synchronized void answer(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] body = null;
		if (path.length == 3 && path[1].equals("xml")) {
			body = catalogue(q.get("programid"), q.get("deviceid")).getBytes(StandardCharsets.UTF_8);
		} else if (path.length == 4 && path[1].equals("images") && path[3].startsWith("big_")) {
			File cover = new File(data, path[3].substring(4));
			body = cover.isFile() ? Files.readAllBytes(cover.toPath()) : null;
		} else if (path.length == 6 && (path[1].equals("dldof") || path[1].equals("dldoa"))) {
			body = page(book(path[2]), path[5]).getBytes(StandardCharsets.UTF_8);
		} else if (path.length == 3 && path[1].equals("dldo") && archives.containsKey(path[2])) {
			body = archive(archives.get(path[2]));
		} else if (ex.getRequestURI().getPath().equals("/download/mikrocontent/token.php")) {
			String token = q.getOrDefault("token", "");
			String id = q.get("idebook");
			if (id != null && id.equals(codes.get(token))) {
				codes.remove(token);
				owners.add(q.get("deviceid") + "/" + id);
				body = ("download;" + hand(id)).getBytes(StandardCharsets.UTF_8);
			} else {
				body = (token + ";failed").getBytes(StandardCharsets.UTF_8);
			}
		} else if (ex.getRequestURI().getPath().equals("/buy/mikrocontent/request.php")) {
			String price = q.getOrDefault("price", "");
			boolean sold = Arrays.asList(read("prices.txt").trim().split("\\s+")).contains(price);
			body = ((sold ? "00" : "01") + ";REF" + (++requests) + ";"
					+ (q.get("programid") + " " + price).toUpperCase() + ";" + SMS_NUMBER)
					.getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	String catalogue(String programid, String deviceid) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<ebooks>\n");
		for (String[] book : books()) {
			xml.append("<ebook>");
			for (int i = 0; i < TAGS.length; i++) {
				tag(xml, TAGS[i], book[i]);
			}
			tag(xml, "imageURL", "http://bookstore.example/images/ebook/big_" + book[6]);
			tag(xml, "status", book[7].equals("0") ? "00" : mayHave(book, deviceid) ? "02" : "01");
			tag(xml, "serviceid", programid + "-" + book[0]);
			xml.append("</ebook>\n");
		}
		return xml.append("</ebooks>\n").toString();
	}

	static void tag(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
	}

	// The download page of the dialog: its control raises download;<archive>,
	// or, where the device may not have the book, gagal;<reason> at once.
	String page(String[] book, String deviceid) {
		if (book == null) {
			return "<html><body><script>alert('gagal;Buku tidak ditemukan')</script></body></html>";
		}
		if (!mayHave(book, deviceid)) {
			return "<html><body><script>alert('gagal;Anda belum membeli " + book[2]
					+ "')</script></body></html>";
		}
		return "<html><body><button onclick=\"alert('download;" + hand(book[0]) + "')\">Download "
				+ book[2] + "</button></body></html>";
	}

	String hand(String idebook) {
		String name = UUID.randomUUID() + ".zip";
		archives.put(name, idebook);
		return name;
	}

	// A flat zip of the book's pages and the file 568240452 listing them in reading order.
	byte[] archive(String idebook) throws IOException {
		File[] pages = new File(data, idebook).listFiles();
		Arrays.sort(pages);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		StringBuilder list = new StringBuilder();
		for (File page : pages) {
			String name = idebook + "_" + page.getName();
			zip.putNextEntry(new ZipEntry(name));
			zip.write(Files.readAllBytes(page.toPath()));
			list.append(list.length() > 0 ? "," : "").append(name);
		}
		zip.putNextEntry(new ZipEntry("568240452"));
		zip.write(list.toString().getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}

	// A free book, or one that this device owns.
	boolean mayHave(String[] book, String deviceid) {
		return book[7].equals("0") || owners.contains(deviceid + "/" + book[0]);
	}

	String[][] books() throws IOException {
		String[] lines = read("catalogue.txt").split("\n");
		String[][] books = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			books[i] = lines[i].split("\\|");
		}
		return books;
	}

	String[] book(String idebook) throws IOException {
		for (String[] book : books()) {
			if (book[0].equals(idebook)) {
				return book;
			}
		}
		return null;
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}
}
