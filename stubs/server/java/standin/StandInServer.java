/*
 * Stand-in for the app's server (gaps/server-api.md). A small HTTP server on the JDK's
 * com.sun.net.httpserver: it answers the app's actions under /gbxxapi/ from the data files in
 * stubs/server/data (see Store), and serves the content the app fetches outside the actions under
 * /res/ and /hls/ (the DOMAIN prefixes "other" and "m3u8"): resource config XML, book pages and
 * tables of contents, EPUBs zipped from folders, knowledge map JSON, the placeholder video and
 * upgrade package with Range support, rendered web pages and generated placeholder images.
 * It is no licence server: every accepted login carries regUserStatus "2" (expired).
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
 * (arguments: [port, default 18080] [data folder, default stubs/server/data]);
 * from a test: StandInServer.start(18080, new File("stubs/server/data")) (AppTestSupport.startServer).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {

	private static final String API = "/gbxxapi/";

	private final HttpServer http;
	private final File files;
	private final Store store;
	private final String origin;
	private final Map<String, byte[]> made = new ConcurrentHashMap<String, byte[]>();
	private boolean verbose;

	private StandInServer(int port, File dataDir) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		origin = "http://127.0.0.1:" + http.getAddress().getPort();
		files = new File(dataDir, "files").getCanonicalFile();
		store = new Store(dataDir, origin);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext(API, ex -> serve(ex, true));
		http.createContext("/res/", ex -> serve(ex, false));
		http.createContext("/hls/", ex -> serve(ex, false));
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port) with the data in dataDir. */
	public static StandInServer start(int port, File dataDir) throws IOException {
		StandInServer server = new StandInServer(port, dataDir);
		server.http.start();
		return server;
	}

	/** The API root, the value of the app's string resource "base" when the port is 18080. */
	public String getBase() {
		return origin + API;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		StandInServer server = start(port, data);
		server.verbose = true;
		System.out.println("Stand-in server at " + server.getBase() + " (data " + data.getAbsolutePath() + "); Ctrl-C stops it.");
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex, boolean api) throws IOException {
		try {
			if (api) {
				action(ex);
			} else {
				content(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- actions

	private void action(HttpExchange ex) throws IOException {
		String action = ex.getRequestURI().getRawPath().substring(API.length());
		String raw = ex.getRequestURI().getRawQuery();
		String[] parts = splitQuery(raw);
		String token = null;
		for (String pair : parts[0].split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && "token".equals(pair.substring(0, eq)) && eq < pair.length() - 1) {
				token = decode(pair.substring(eq + 1));
			}
		}
		Matcher exam = Pattern.compile("exam/(\\w+)\\.html").matcher(action);
		if (exam.matches()) {
			String page = store.examPage(exam.group(1), token);
			byte[] body = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
			send(ex, body == null ? 404 : 200, "text/html; charset=utf-8", body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body);
			return;
		}
		JSONObject params;
		JSONObject answer;
		try {
			params = parts[1] == null || parts[1].isEmpty() ? new JSONObject() : JSON.parseObject(decode(parts[1]));
			answer = store.handle(action, token, params == null ? new JSONObject() : params);
		} catch (RuntimeException e) {
			answer = Store.fail(2, "参数格式错误");
		}
		int code = 200;
		if (answer == null) {
			code = 404;
			answer = Store.fail(2, "没有这个请求：" + action);
		}
		if (verbose) {
			System.out.println(ex.getRequestMethod() + " " + action + " -> status " + answer.get("status"));
		}
		byte[] body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		send(ex, code, "application/json; charset=utf-8", body);
	}

	/**
	 * Splits a raw query into the plain parameters and the json parameter, which is everything after
	 * the first "json=" at the start or after '&' (its values may hold '&' and '=').
	 */
	static String[] splitQuery(String raw) {
		if (raw == null) {
			return new String[] { "", null };
		}
		int at = raw.startsWith("json=") ? 0 : raw.indexOf("&json=") + 1;
		if (at == 0 && !raw.startsWith("json=")) {
			return new String[] { raw, null };
		}
		return new String[] { raw.substring(0, at), raw.substring(at + 5) };
	}

	/** Percent-decodes as UTF-8; '+' stays '+' and a '%' not followed by two hex digits stays as it is. */
	static String decode(String s) {
		StringBuilder out = new StringBuilder(s.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
				continue;
			}
			if (bytes.size() > 0) {
				out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				bytes.reset();
			}
			out.append(c);
		}
		if (bytes.size() > 0) {
			out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		}
		return out.toString();
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	// ---------------------------------------------------------------- content

	private void content(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String rel = decode(path.substring(path.indexOf('/', 1) + 1));
		byte[] body = null;
		Matcher m;
		if ((m = Pattern.compile("config/(\\w+)\\.xml").matcher(rel)).matches()) {
			String xml = store.configXml(m.group(1));
			body = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
		} else if ((m = Pattern.compile("web/(\\w+)\\.html").matcher(rel)).matches()) {
			String html = store.webPage(m.group(1));
			body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
		} else if ((m = Pattern.compile("img/([\\w-]+)\\.png").matcher(rel)).matches()) {
			body = image(m.group(1));
		} else if ((m = Pattern.compile("video/(\\w+)_(dq|pq|gq)\\.mp4").matcher(rel)).matches()) {
			if (store.hasVideo(m.group(1), m.group(2))) {
				body = Files.readAllBytes(new File(files, "video/placeholder.mp4").toPath());
			}
		} else {
			File f = new File(files, rel).getCanonicalFile();
			if (f.toPath().startsWith(files.toPath())) {
				if (f.isDirectory() && f.getName().endsWith(".epub")) {
					body = epub(f);
				} else if (f.isFile()) {
					body = Files.readAllBytes(f.toPath());
				}
			}
		}
		if (body == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = contentType(rel);
		String range = ex.getRequestHeaders().getFirst("Range");
		m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
		if (m != null && m.matches()) {
			int from = Integer.parseInt(m.group(1));
			int to = Math.min(body.length - 1, Integer.parseInt(m.group(2)));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
			return;
		}
		send(ex, 200, type, body);
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "html":
		case "htm":
			return "text/html; charset=utf-8";
		case "xhtml":
			return "application/xhtml+xml; charset=utf-8";
		case "xml":
		case "opf":
		case "ncx":
			return "text/xml; charset=utf-8";
		case "json":
			return "application/json; charset=utf-8";
		case "epub":
			return "application/epub+zip";
		case "mp4":
			return "video/mp4";
		case "png":
			return "image/png";
		case "apk":
			return "application/vnd.android.package-archive";
		default:
			return "application/octet-stream";
		}
	}

	/** An EPUB zipped from a folder: first the stored mimetype entry, then the folder's files. */
	private byte[] epub(File dir) throws IOException {
		byte[] zip = made.get(dir.getPath());
		if (zip != null) {
			return zip;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry e = new ZipEntry("mimetype");
			e.setMethod(ZipEntry.STORED);
			e.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			e.setCrc(crc.getValue());
			z.putNextEntry(e);
			z.write(mime);
			z.closeEntry();
			addTree(z, dir, "");
		}
		zip = out.toByteArray();
		made.put(dir.getPath(), zip);
		return zip;
	}

	private static void addTree(ZipOutputStream z, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		Arrays.sort(children);
		for (File f : children) {
			if (f.isDirectory()) {
				addTree(z, f, prefix + f.getName() + "/");
			} else {
				z.putNextEntry(new ZipEntry(prefix + f.getName()));
				z.write(Files.readAllBytes(f.toPath()));
				z.closeEntry();
			}
		}
	}

	/** A placeholder picture: a square in a colour taken from its name, with a lighter frame. */
	private byte[] image(String name) throws IOException {
		byte[] png = made.get("img:" + name);
		if (png != null) {
			return png;
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		float hue = (name.hashCode() & 0xffff) / 65536f;
		g.setColor(Color.getHSBColor(hue, 0.25f, 0.95f));
		g.fillRect(0, 0, 120, 90);
		g.setColor(Color.getHSBColor(hue, 0.7f, 0.6f));
		g.fillRect(8, 8, 104, 74);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		png = out.toByteArray();
		made.put("img:" + name, png);
		return png;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
