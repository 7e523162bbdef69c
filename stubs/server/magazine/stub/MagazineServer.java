/*
 * Stand-in for the magazine API server (http://api.magazine.example/v1/... in URLHandler) and the
 * image, page, download and package hosts it hands out, which can't be had here. A small HTTP
 * server on 127.0.0.1; whoever starts it points the JVM's http.proxyHost/http.proxyPort at it, so
 * no address in the app changes. It routes on the path, answers the JSON that ResultHandler reads
 * from its own small data, and makes real files: PNG covers, encrypted one-page PDFs, whole PDFs
 * (with HTTP Range) and 图文 zip packages.
 */
package magazine.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

/**
 * Runs an HTTP server on a free loopback port, started once per JVM by get(), and points the JVM's
 * http.proxyHost and http.proxyPort at it, so that HTTP requests which follow those properties and
 * go to the API, image and file hosts named in its constants arrive here instead. Paths that start
 * with /v1/ are split into segments and answered by api(), which builds JSON from a fixed list of
 * issues made in the static block and cuts lists into pages with paged(). Other paths go to
 * file(), which builds PNG images, PDFs and zip packages on the first request and keeps them in
 * MADE, so repeated and ranged requests get the same bytes. The four public path sets let a caller
 * force a 500 answer, a slow transfer, whole-file answers to Range, or chunked answers without a
 * length.
 */
public class MagazineServer {
	public static final String API = "http://api.magazine.example/v1/";
	static final String IMG = "http://img.magazine.example/";
	static final String FILE = "http://file.magazine.example/";
	/** The DES key the app's DES class holds. */
	private static final String DES_KEY = "bratevel";
	public static final int PAGE_SIZE = 6;
	public static final int OVERDUE_PAGE_SIZE = 3;
	public static final int ARTICLE_PAGE_SIZE = 3;
	/** Pages of each whole issue; the online trial lists fewer. */
	public static final int ISSUE_PAGES = 6;
	public static final int ONLINE_PAGES = 3;

	static final String[] CATEGORIES = { "时尚生活", "休闲娱乐", "体育运动", "教育学习", "财经商业", "新闻人物", "文化艺术" };
	static final String[][] BRANDS = { { "br1", "Vogue时尚", "1" }, { "br2", "Style生活", "1" },
			{ "br3", "Sport体育", "3" }, { "br4", "读书Reader", "7" }, { "br5", "Money财经", "5" } };
	public static final int ISSUES_PER_BRAND = 4;

	private static MagazineServer instance;
	private HttpServer server;
	/** Paths answered with status 500, so a run can see the app's error branches. */
	public final Set<String> failingPaths = java.util.concurrent.ConcurrentHashMap.newKeySet();
	/** Paths whose files are sent slowly, in small pieces, so a run can see a transfer going on. */
	public final Set<String> slowPaths = java.util.concurrent.ConcurrentHashMap.newKeySet();
	/** Paths whose files are sent whole whatever Range asks, as by a server without ranges. */
	public final Set<String> noRangePaths = java.util.concurrent.ConcurrentHashMap.newKeySet();
	/** Paths whose files are sent chunked, with no length given. */
	public final Set<String> noLengthPaths = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** The one server of this JVM, started on first use with the proxy settings pointed at it. */
	public static synchronized MagazineServer get() throws Exception {
		if (instance == null) {
			instance = new MagazineServer();
		}
		if (instance.server == null) {
			instance.start();
		}
		return instance;
	}

	private void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Stops answering: the app then finds the server unreachable until get() starts it again. */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// ---- data ----

	static class Issue {
		String magazineId, brandId, title, issue, pubDate, category;
		int hasArt, online;
	}

	static final List<Issue> ISSUES = new ArrayList<Issue>();
	static {
		int n = 1001;
		for (String[] b : BRANDS) {
			for (int i = 1; i <= ISSUES_PER_BRAND; i++) {
				Issue is = new Issue();
				is.magazineId = "b_" + n++;
				is.brandId = b[0];
				is.title = b[1];
				is.issue = "2026年第" + i + "期";
				is.pubDate = String.format("2026-%02d-%02d", i, 10 + b[0].charAt(2) - '0');
				is.category = b[2];
				is.hasArt = i % 2 == 0 ? 0 : 1;
				is.online = i == 3 ? 0 : 1;
				ISSUES.add(is);
			}
		}
	}

	static Issue issue(String id) {
		for (Issue is : ISSUES) {
			if (is.magazineId.equals(id)) {
				return is;
			}
		}
		return null;
	}

	/** The newest first. */
	static List<Issue> newest() {
		List<Issue> list = new ArrayList<Issue>(ISSUES);
		list.sort((a, b) -> b.pubDate.compareTo(a.pubDate));
		return list;
	}

	static JSONObject issueJson(Issue is) throws Exception {
		return new JSONObject().put("brandId", is.brandId).put("magazineId", is.magazineId)
				.put("title", is.title).put("issue", is.issue).put("pubDate", is.pubDate)
				.put("thumbnail_small", IMG + "cover/" + is.magazineId + ".png")
				.put("thumbnail", IMG + "cover/" + is.magazineId + ".png")
				.put("price", "6.00").put("issueType", "1").put("favDate", "");
	}

	/** Four articles for each issue with hasArt, the second without a thumbnail. */
	static List<JSONObject> articles(Issue is) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (is.hasArt != 1) {
			return list;
		}
		for (int i = 1; i <= 4; i++) {
			String id = "a_" + is.magazineId.substring(2) + "_" + i;
			list.add(new JSONObject().put("articleId", id).put("magazineId", is.magazineId)
					.put("title", is.title + " 文章Article " + i).put("magTitle", is.title + is.issue)
					.put("des", "").put("pubDate", is.pubDate)
					.put("thumbnail_small", i == 2 ? "" : IMG + "article/" + id + ".png")
					.put("thumbnail", i == 2 ? "" : IMG + "article/" + id + ".png"));
		}
		return list;
	}

	static List<JSONObject> allArticles() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Issue is : newest()) {
			list.addAll(articles(is));
		}
		return list;
	}

	static JSONObject articleDetail(String articleId) throws Exception {
		for (JSONObject a : allArticles()) {
			if (a.getString("articleId").equals(articleId)) {
				String media = IMG + "media/" + articleId + ".png";
				return new JSONObject().put("articleId", articleId).put("magazineId", a.getString("magazineId"))
						.put("title", a.getString("title")).put("magTitle", a.getString("magTitle"))
						.put("content", "<p>" + a.getString("title") + " 正文。</p><img src=\"" + media + "\"/>")
						.put("media", new JSONArray().put(new JSONObject().put("mUrl", media).put("w", 64).put("h", 64)));
			}
		}
		return null;
	}

	// ---- routing ----

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (failingPaths.contains(path)) {
				send(ex, 500, "text/plain", "error".getBytes("UTF-8"));
				return;
			}
			String[] p = path.replaceAll("^/+|/+$", "").split("/");
			if (path.startsWith("/v1/")) {
				ex.getRequestBody().readAllBytes();
				JSONObject answer = api(p);
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
			} else {
				file(ex, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** p: v1, Magazine|Article, verb, then key/value pairs (id, type, key, page). */
	private JSONObject api(String[] p) throws Exception {
		String kind = p.length > 1 ? p[1] : "";
		String verb = p.length > 2 ? p[2] : "";
		String id = param(p, "id");
		int page = param(p, "page") == null ? 1 : Integer.parseInt(param(p, "page"));
		String base = API + kind + "/" + verb + "/" + (id == null ? "" : "id/" + id + "/");
		if (kind.equals("Magazine")) {
			switch (verb) {
			case "lists": {
				String type = param(p, "type");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (Issue is : newest()) {
					if (id.equals("0") || id.equals(is.category)) {
						list.add(issueJson(is));
					}
				}
				if ("rank".equals(type)) {
					list.sort((a, b) -> a.optString("title").compareTo(b.optString("title")));
				}
				return paged(list, page, PAGE_SIZE, base + "type/" + type + "/");
			}
			case "search": {
				String key = URLDecoder.decode(param(p, "key"), "UTF-8").toLowerCase();
				JSONArray mag = new JSONArray();
				for (Issue is : newest()) {
					if (is.title.toLowerCase().contains(key)) {
						mag.put(issueJson(is));
					}
				}
				return ok(new JSONObject().put("mag", mag));
			}
			case "issue": {
				Issue is = issue(id);
				if (is == null) {
					return error("期刊不存在");
				}
				return ok(issueJson(is).put("des", is.title + is.issue + "，本期内容简介。").put("period", "月刊")
						.put("press", "示例出版社").put("purchased", "0").put("hasArt", is.hasArt).put("online", is.online));
			}
			case "overdue":
			case "related": {
				Issue self = verb.equals("related") ? issue(id) : null;
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (Issue is : newest()) {
					if (verb.equals("overdue") ? is.brandId.equals(id)
							: self != null && is.category.equals(self.category) && is != self) {
						list.add(issueJson(is));
					}
				}
				if (list.isEmpty()) {
					return error("没有相关期刊");
				}
				return paged(list, page, OVERDUE_PAGE_SIZE, base);
			}
			case "online": {
				Issue is = issue(id);
				if (is == null || is.online != 1) {
					return error("本期刊不支持在线试读");
				}
				JSONArray pages = new JSONArray();
				for (int i = 1; i <= ONLINE_PAGES; i++) {
					pages.put(new JSONObject().put("page", String.valueOf(i))
							.put("small_pic_url", FILE + "online/" + id + "/" + i + ".png")
							.put("file_url", FILE + "online/" + id + "/" + i + ".pdf"));
				}
				return new JSONObject().put("status", 1).put("data", pages);
			}
			case "download": {
				Issue is = issue(id);
				if (is == null) {
					return error("期刊不存在");
				}
				JSONObject data = new JSONObject().put("pdf", des(FILE + "pdf/" + id + ".pdf"))
						.put("fileSize", issuePdf(id).length).put("xflag", "1").put("xtype", "pdf");
				if (is.hasArt == 1) {
					data.put("article", new JSONObject().put("file", des(FILE + "tw/" + id + ".zip"))
							.put("fileSize", twPackage(is).length).put("xtype", "zip"));
				}
				return ok(data);
			}
			case "category": {
				JSONArray list = new JSONArray();
				for (int i = 0; i < CATEGORIES.length; i++) {
					list.put(new JSONObject().put("categoryId", String.valueOf(i + 1)).put("title", CATEGORIES[i]));
				}
				return new JSONObject().put("status", 1).put("data", list);
			}
			}
		} else if (kind.equals("Article")) {
			if (verb.equals("lists")) {
				List<JSONObject> list;
				if (id == null) {
					list = allArticles();
				} else {
					Issue is = issue(id);
					if (is == null) {
						return error("期刊不存在");
					}
					list = articles(is);
				}
				return paged(list, page, ARTICLE_PAGE_SIZE, base);
			}
			if (verb.equals("read")) {
				JSONObject detail = articleDetail(id);
				return detail == null ? error("文章不存在") : ok(detail);
			}
		}
		return error("unknown request");
	}

	private static String param(String[] p, String name) {
		for (int i = 3; i + 1 < p.length; i += 2) {
			if (p[i].equals(name)) {
				return p[i + 1];
			}
		}
		return null;
	}

	private static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("status", 1).put("data", data);
	}

	private static JSONObject error(String text) throws Exception {
		return new JSONObject().put("status", 0).put("error", text);
	}

	/** One page of the list, with nextUrl naming the next page, "" on the last. */
	private static JSONObject paged(List<JSONObject> list, int page, int size, String base) throws Exception {
		JSONArray data = new JSONArray();
		int from = (page - 1) * size;
		for (int i = from; i < Math.min(list.size(), from + size); i++) {
			data.put(list.get(i));
		}
		String next = from + size < list.size() ? base + "page/" + (page + 1) : "";
		return new JSONObject().put("status", 1).put("data", data).put("nextUrl", next);
	}

	// ---- files ----

	private void file(HttpExchange ex, String[] p) throws Exception {
		String name = p[p.length - 1];
		String id = name.substring(0, name.lastIndexOf('.'));
		byte[] body;
		switch (p[0]) {
		case "cover":
		case "article":
		case "media":
			body = png(id.hashCode(), 64, 80);
			break;
		case "online":
			int page = Integer.parseInt(id);
			body = name.endsWith(".png") ? png(p[1].hashCode() + page, 60, 80)
					: onlinePagePdf(p[1], page);
			break;
		case "pdf":
			body = issuePdf(id);
			break;
		case "tw":
			Issue is = issue(id);
			body = is == null ? null : twPackage(is);
			break;
		default:
			body = null;
		}
		if (body == null) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int code = 200;
		String path = ex.getRequestURI().getPath();
		if (range != null && range.startsWith("bytes=") && !noRangePaths.contains(path)) {
			// Only the first number of the range is read, and the answer always runs to the last
			// byte. For example, bytes=100-199 on a 1000-byte file gets 206 with bytes 100 to 999,
			// where HTTP range rules would send only bytes 100 to 199.
			int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (start >= body.length) {
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
			byte[] rest = new byte[body.length - start];
			System.arraycopy(body, start, rest, 0, rest.length);
			body = rest;
			code = 206;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(code, noLengthPaths.contains(path) ? 0 : body.length);
		OutputStream out = ex.getResponseBody();
		boolean slow = slowPaths.contains(path);
		for (int i = 0; i < body.length; i += 512) {
			out.write(body, i, Math.min(512, body.length - i));
			out.flush();
			if (slow) {
				Thread.sleep(100);
			}
		}
		out.close();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** A solid-coloured PNG whose colour follows the seed. */
	static byte[] png(int seed, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x40 + (seed & 0x7f), 0x40 + (seed >> 8 & 0x7f), 0x40 + (seed >> 16 & 0x7f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A PDF of the given pages, each a coloured band and its number, protected when userPassword is set. */
	static byte[] pdf(String title, int firstPage, int pages, String userPassword) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				PDPage page = new PDPage(new PDRectangle(300, 400));
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.setNonStrokingColor(new Color(0xD2, 0x32, 0x2D));
					cs.addRect(0, 300, 300, 100);
					cs.fill();
					cs.beginText();
					cs.setNonStrokingColor(Color.BLACK);
					cs.setFont(PDType1Font.HELVETICA_BOLD, 24);
					cs.newLineAtOffset(30, 200);
					cs.showText(title + " page " + (firstPage + i));
					cs.endText();
				}
			}
			if (userPassword != null) {
				StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + userPassword,
						userPassword, new AccessPermission());
				policy.setEncryptionKeyLength(128);
				doc.protect(policy);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** Made files, kept so that every request (and every Range of it) gets the same bytes. */
	private static final java.util.Map<String, byte[]> MADE = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	interface Maker {
		byte[] make() throws Exception;
	}

	private static byte[] made(String key, Maker maker) throws Exception {
		byte[] bytes = MADE.get(key);
		if (bytes == null) {
			bytes = maker.make();
			MADE.put(key, bytes);
		}
		return bytes;
	}

	public static byte[] issuePdf(String magId) throws Exception {
		return issue(magId) == null ? null : made("pdf/" + magId, () -> pdf(magId, 1, ISSUE_PAGES, null));
	}

	/** Page n (1-based) alone, opened with MD5("bratevel123_" + the id without "b_" + "_" + n). */
	static byte[] onlinePagePdf(String magId, int page) throws Exception {
		Issue is = issue(magId);
		if (is == null || page < 1 || page > ONLINE_PAGES) {
			return null;
		}
		return made("online/" + magId + "/" + page,
				() -> pdf(magId, page, 1, md5("bratevel123_" + magId.replace("b_", "") + "_" + page)));
	}

	/** index.json and {articleId}.json, DES-encrypted, plus each media image named by MD5 of its url. */
	static byte[] twPackage(Issue is) throws Exception {
		return made("tw/" + is.magazineId, () -> makeTwPackage(is));
	}

	private static byte[] makeTwPackage(Issue is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			JSONArray index = new JSONArray();
			for (JSONObject a : articles(is)) {
				index.put(a);
				JSONObject detail = articleDetail(a.getString("articleId"));
				put(zip, a.getString("articleId") + ".json", des(ok(detail).toString()).getBytes("UTF-8"));
				String media = detail.getJSONArray("media").getJSONObject(0).getString("mUrl");
				put(zip, md5(media), png(media.hashCode(), 64, 64));
			}
			put(zip, "index.json", des(new JSONObject().put("status", 1).put("data", index)
					.put("nextUrl", "").toString()).getBytes("UTF-8"));
		}
		return out.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	public static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** DES/ECB/PKCS5 with the app's key, as Base64 text. */
	public static String des(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
	}
}
