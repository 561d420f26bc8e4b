package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shops' server (not available): answers the app's form-encoded POSTs to
 * https://HOST/sysmusic/android/NAME.php for www.music-eu.example, www.music-sk.example and
 * www.music-cz.example, and serves thumbnails (http://HOST/sysmusic/thumbs/...) and the terms
 * (https://HOST/sysmusic/terms.html). Its data is in stubs/shop/data; accounts registered here, credit
 * and the PayPal payments it knows live in memory. Every answer is computed from the request.
 */
public class ShopServer {

	private static final String APP_SALT = "APP_SALT_PLACEHOLDER";
	private static final String[][] SHOPS = { { "sk", "1", "Music-SK.example" }, { "eu", "2", "Music-EU.example" },
			{ "cz", "3", "Music-CZ.example" } };

	private final Path dir;
	private List<String[]> countries, categories, sheets;
	private final Map<Integer, String[]> accounts = new LinkedHashMap<>();
	private final Map<String, Double> payments = new HashMap<>();
	private HttpsServer https;
	private HttpServer http;

	/** A refused request, answered with an HTTP error status. */
	private static class Refused extends Exception {
		final int status;

		Refused(int status) {
			this.status = status;
		}
	}

	public ShopServer(Path dir) throws IOException {
		this.dir = dir;
		reset();
	}

	/** Runs the server on its own: java shop.ShopServer [stubs/shop [https port [http port]]]. */
	public static void main(String[] args) throws Exception {
		new ShopServer(Paths.get(args.length > 0 ? args[0] : "stubs/shop")).start(
				args.length > 1 ? Integer.parseInt(args[1]) : 443, args.length > 2 ? Integer.parseInt(args[2]) : 80);
	}

	/** Loads the data again: registered accounts, credit changes and payments are dropped. */
	public synchronized void reset() throws IOException {
		countries = read("countries.txt");
		categories = read("categories.txt");
		sheets = read("sheets.txt");
		accounts.clear();
		for (String[] account : read("accounts.txt")) {
			accounts.put(Integer.parseInt(account[0]), account);
		}
		payments.clear();
	}

	private List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve("data").resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	public void start(int httpsPort, int httpPort) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(dir.resolve("shop.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
	}

	/** What PayPal would confirm: a payment of amount euros under this id. */
	public synchronized void registerPayment(String id, double amount) {
		payments.put(id, amount);
	}

	public synchronized double getCredit(int userId) {
		return Double.parseDouble(accounts.get(userId)[4]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String shop = null;
			for (String[] s : SHOPS) {
				shop = host.equalsIgnoreCase("www." + s[2]) ? s[0] : shop;
			}
			if (shop == null) {
				throw new Refused(404);
			}
			Map<String, String> form = new HashMap<>();
			String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
			synchronized (this) {
				body = answer(shop, host, exchange.getRequestURI().getPath(), form, exchange);
			}
		} catch (Refused e) {
			status = e.status;
			body = new byte[0];
		} catch (RuntimeException e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private byte[] answer(String shop, String host, String path, Map<String, String> form, HttpExchange exchange)
			throws Refused, IOException {
		if (path.startsWith("/sysmusic/thumbs/")) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			return Files.readAllBytes(dir.resolve("thumb.png"));
		}
		if (path.equals("/sysmusic/terms.html")) {
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			return utf8("<html><body><h1>General terms of " + esc(host) + "</h1><p>Sheets bought with credit are"
					+ " the buyer's to keep and print.</p></body></html>");
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		StringBuilder xml = new StringBuilder();
		switch (path) {
		case "/sysmusic/android/server_list.php":
			xml.append("<servers>");
			for (String[] s : SHOPS) {
				xml.append("<server id=\"").append(s[1]).append("\">").append(esc(s[2])).append("</server>");
			}
			return utf8(xml.append("</servers>").toString());
		case "/sysmusic/android/country_list.php":
			xml.append("<countries>");
			for (String[] c : countries) {
				xml.append("<country id=\"").append(c[0]).append("\" name=\"").append(esc(c[1])).append("\"/>");
			}
			return utf8(xml.append("</countries>").toString());
		case "/sysmusic/android/category_list.php":
			xml.append("<categories>");
			for (String[] c : categories) {
				if (c[0].equals(shop)) {
					xml.append("<category id=\"").append(c[1]).append("\" name=\"").append(esc(c[2])).append("\"/>");
				}
			}
			return utf8(xml.append("</categories>").toString());
		case "/sysmusic/android/category_sheets.php":
			xml.append("<sheets>");
			for (String[] s : sheets) {
				String[] category = category(shop, s[1]);
				if (category != null && (s[0].equals(form.get("s")) || s[1].equals(form.get("c")))) {
					xml.append("<sheet id=\"").append(s[0]).append("\" song_name=\"").append(esc(s[2]))
							.append("\" performer=\"").append(esc(s[3])).append("\" price=\"").append(s[4])
							.append("\" pages=\"").append(s[5]).append("\" promo_thumb=\"thumbs/").append(s[0])
							.append(".png\" link=\"").append(esc(s[8])).append("\" language=\"").append(esc(s[6]))
							.append(s[7].isEmpty() ? "" : "\" scored_for=\"" + esc(s[7]))
							.append("\" category_name=\"").append(esc(category[2])).append("\"/>");
				}
			}
			return utf8(xml.append("</sheets>").toString());
		case "/sysmusic/android/dph_list.php":
			for (String[] c : countries) {
				if (c[0].equals(form.get("c"))) {
					return utf8("<country vat=\"" + c[2] + "\"/>");
				}
			}
			throw new Refused(404);
		case "/sysmusic/android/login.php":
			xml.append("<users>");
			for (String[] a : accounts.values()) {
				if (a[1].equalsIgnoreCase(form.get("nick")) && a[2].equals(form.get("loginPasswd"))) {
					xml.append("<user id=\"").append(a[0]).append("\" email=\"").append(esc(a[1])).append("\" credit=\"")
							.append(a[4]).append("\" country_id=\"").append(a[5]).append("\">").append(esc(a[3]))
							.append("</user>");
				}
			}
			return utf8(xml.append("</users>").toString());
		case "/sysmusic/android/register_user.php":
			return utf8("<register registered=\"" + register(form) + "\"/>");
		case "/sysmusic/android/cred.php":
			return utf8("<users><user cred=\"" + account(form.get("ui"), form.get("key"))[4] + "\"/></users>");
		case "/sysmusic/android/downl_sheet.php": {
			String[] account = account(form.get("ui"), form.get("key"));
			for (String[] s : sheets) {
				if (s[0].equals(form.get("sid")) && category(shop, s[1]) != null) {
					double credit = Double.parseDouble(account[4]) - Double.parseDouble(s[4]);
					if (credit < 0) {
						throw new Refused(402);
					}
					account[4] = String.valueOf(Math.round(credit * 100) / 100.0);
					exchange.getResponseHeaders().set("Content-Type", "application/pdf");
					return pdf(s[2], Integer.parseInt(s[5]));
				}
			}
			throw new Refused(404);
		}
		case "/sysmusic/android/increase_credit.php": {
			String[] account = accounts.get(Integer.valueOf(form.get("userId")));
			Double amount = payments.get(form.get("paypalId"));
			if (account == null || amount == null || !"approved".equals(form.get("state"))) {
				return utf8("2");
			}
			payments.remove(form.get("paypalId"));
			account[4] = String.valueOf(Double.parseDouble(account[4]) + amount);
			return utf8("1");
		}
		default:
			throw new Refused(404);
		}
	}

	private String[] category(String shop, String id) {
		for (String[] c : categories) {
			if (c[0].equals(shop) && c[1].equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The account whose key is the one the app forms from its id and e-mail, else 403. */
	private String[] account(String userId, String key) throws Refused {
		String[] account = userId == null ? null : accounts.get(Integer.valueOf(userId));
		if (account == null || !keyOf(account).equals(key)) {
			throw new Refused(403);
		}
		return account;
	}

	private static String keyOf(String[] account) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(utf8("1+" + account[1] + "+" + account[0] + "+" + APP_SALT))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 11 registered, 12 the e-mail is taken, 13 failed (no e-mail, password or known country). */
	private int register(Map<String, String> form) {
		String mail = form.getOrDefault("nick", "");
		for (String[] a : accounts.values()) {
			if (a[1].equalsIgnoreCase(mail)) {
				return 12;
			}
		}
		boolean country = false;
		for (String[] c : countries) {
			country |= c[0].equals(form.get("state"));
		}
		if (!mail.contains("@") || form.getOrDefault("loginPasswd", "").isEmpty() || !country) {
			return 13;
		}
		int id = accounts.keySet().stream().max(Integer::compare).orElse(0) + 1;
		accounts.put(id, new String[] { String.valueOf(id), mail, form.get("loginPasswd"), form.getOrDefault("name", ""),
				"0.0", form.get("state") });
		return 11;
	}

	/** A PDF of the given number of pages, each headed with the title. */
	static byte[] pdf(String title, int pages) {
		List<String> objects = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			int page = 4 + 2 * i;
			kids.append(page).append(" 0 R ");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >>"
					+ " /Contents " + (page + 1) + " 0 R >>");
			String text = "BT /F1 24 Tf 72 770 Td (" + title.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1")
					+ " - " + (i + 1) + ") Tj ET";
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		objects.add(0, "<< /Type /Catalog /Pages 2 0 R >>");
		objects.add(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add(2, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
