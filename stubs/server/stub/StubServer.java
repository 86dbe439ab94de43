// Stand-in for the content server (…/kx/app/*.jsp and the pictures under …/kx/) and the analytics
// API (…/analyticsApi/dailyLog.do), which can't be had here. JDK only. The app reaches it through
// the JVM proxy setting http.proxyHost/http.proxyPort, so it answers by path whatever the host.
// Replies are GBK JSON computed from stubs/server/seed.txt and the state the calls build.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
	static final Charset GBK = Charset.forName("GBK");
	static final int PAGE = 30;
	static StubServer running;

	final List<String[]> categories = new ArrayList<>(); // PLUG CAT TYPE THUMBNAIL
	final List<String[]> messages = new ArrayList<>(); // ID CATID CAT TITLE DETAIL FWCOUNT THUMBNAIL NEWSMS
	final List<String> hotTags = new ArrayList<>();
	final List<String[]> keywords = new ArrayList<>(); // ID KEYWORD message ids
	public final Set<String> charged = new HashSet<>();
	public int version = 1;
	public final Map<String, Set<String>> favs = new HashMap<>();
	public final Map<String, String> memberSets = new HashMap<>();
	public final Map<String, List<String[]>> sendLog = new HashMap<>(); // DESTMOBILE SENDDATE KEYWORD MMSTATUS
	public final Map<String, String> registered = new HashMap<>();
	public final Map<String, String> codes = new HashMap<>();
	public final List<String> feedback = new ArrayList<>();
	public final Map<String, List<String>> blacklists = new HashMap<>();
	public final List<String> dailyLogs = new ArrayList<>();
	public final List<String> requests = new ArrayList<>();
	public boolean offline = false;
	public String reply; // when set, every …/kx/app/ call answers this

	public StubServer(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile))) {
			String[] f = line.split("\t");
			String[] rest = Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "CATEGORY": categories.add(rest); break;
			case "MESSAGE": messages.add(rest); break;
			case "HOTTAG": hotTags.add(rest[0]); break;
			case "KEYWORD": keywords.add(rest); break;
			case "VERSION": version = Integer.parseInt(rest[0]); break;
			}
		}
	}

	/** Starts the server for the tests once, on the port the JVM proxy setting names. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer("stubs/server/seed.txt");
			running.listen(Integer.getInteger("http.proxyPort", 18080));
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		new StubServer("stubs/server/seed.txt").listen(Integer.parseInt(args.length > 0 ? args[0] : "18080"));
		System.out.println("stub content server listening");
	}

	void listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		requests.add(path + "?" + ex.getRequestURI().getRawQuery());
		byte[] reply;
		String type = "text/html; charset=GBK";
		synchronized (this) {
			if (offline) {
				reply = null;
			} else if (path.matches(".*/kx/.*\\.(png|jpg)")) {
				reply = picture(path);
				type = "image/jpeg";
			} else if (path.endsWith("/analyticsApi/dailyLog.do")) {
				dailyLogs.add(ex.getRequestURI().getRawQuery());
				reply = "{\"result\":\"ok\"}".getBytes(GBK);
			} else if (path.contains("/kx/app/")) {
				String page = path.substring(path.lastIndexOf('/') + 1);
				String json = this.reply != null ? this.reply : app(page, q, new String(body, GBK));
				reply = json == null ? null : json.getBytes(GBK);
			} else {
				reply = null;
			}
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
				}
			}
		}
		return q;
	}

	String app(String page, Map<String, String> q, String body) {
		String uid = q.getOrDefault("uid", "");
		switch (page) {
		case "default_topic.jsp": return defaultTopic(uid);
		case "list_topic.jsp": return listTopic(uid, q.getOrDefault("key", ""), q.getOrDefault("mode", ""), q);
		case "fav_edit.jsp": return favEdit(uid, q.get("mode"), q.getOrDefault("sid", ""));
		case "set_edit.jsp": return setEdit(uid, q.get("mode"), body);
		case "mate.jsp": return mate(uid, q.getOrDefault("mmstatus", ""), q);
		case "getkeyword.jsp": return getKeyword(q.getOrDefault("content", ""));
		case "getmms.jsp": return getMms(uid, q.getOrDefault("id", ""), q);
		case "reg.jsp": return reg(uid, q.getOrDefault("mobile", ""), q.get("mode"), q.getOrDefault("code", ""));
		case "feedback.jsp":
			if (body.trim().isEmpty()) return result(1);
			feedback.add(body);
			return result(0);
		case "blackwhite.jsp": return blackWhite(uid, q.get("mode"), body);
		case "sendmms.jsp": return sendMms(uid, q.getOrDefault("id", ""), q.getOrDefault("dest", ""));
		default: return null;
		}
	}

	static String s(String v) {
		return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	static String result(int r) {
		return "{\"DATA\":[{\"RESULT\":" + r + "}]}";
	}

	String row(String uid, String[] m, String type) {
		boolean fav = favs.getOrDefault(uid, Collections.emptySet()).contains(m[0]);
		return "{\"ID\":" + m[0] + ",\"CATID\":" + s(m[1]) + ",\"CAT\":" + s(m[2]) + ",\"TYPE\":" + s(type)
				+ ",\"TITLE\":" + s(m[3]) + ",\"DETAIL\":" + s(m[4]) + ",\"FWCOUNT\":" + m[5] + ",\"THUMBNAIL\":"
				+ s(m[6]) + ",\"ISFAV\":" + (fav ? 1 : 0) + "}";
	}

	String[] message(String id) {
		return messages.stream().filter(m -> m[0].equals(id)).findFirst().orElse(null);
	}

	String page(String uid, String key, List<String[]> rows, Map<String, String> q) {
		int p = Math.max(1, Integer.parseInt(q.getOrDefault("p", "1")));
		String list = rows.stream().skip((long) (p - 1) * PAGE).limit(PAGE).map(m -> row(uid, m, "NEWSMS"))
				.collect(Collectors.joining(","));
		return "{\"DATA\":[{\"RESULT\":0},{\"COUNT\":" + rows.size() + "},{\"" + key + "\":[" + list + "]}]}";
	}

	String defaultTopic(String uid) {
		List<String> rows = new ArrayList<>();
		for (String[] m : messages) {
			if (m[7].equals("Y")) rows.add(row(uid, m, "NEWSMS"));
		}
		for (String id : favs.getOrDefault(uid, Collections.emptySet())) {
			rows.add(row(uid, message(id), "FAV"));
		}
		String cats = categories.stream().map(c -> "{\"PLUG\":" + s(c[0]) + ",\"CAT\":" + s(c[1]) + ",\"TYPE\":" + s(c[2])
				+ ",\"THUMBNAIL\":" + s(c[3]) + "}").collect(Collectors.joining(","));
		String tags = hotTags.stream().map(t -> "{\"KEYWORD\":" + s(t) + "}").collect(Collectors.joining(","));
		String set = memberSets.getOrDefault(uid, "{\"KXSOURON\":\"N\",\"KXON\":\"N\",\"KXDESTON\":\"N\"}");
		String mobile = registered.get(uid);
		return "{\"DATA\":[{\"MESSAGE\":[" + String.join(",", rows) + "]},{\"HOTTAG\":[" + tags + "]},{\"CATEGORY\":["
				+ cats + "]},{\"MEMBERSET\":[" + set + "]},{\"VERSIONID\":" + version + "},{\"ISCHR\":"
				+ (charged.contains(uid) ? 2 : 1) + "},{\"ISREG\":" + (mobile != null ? 2 : 1) + ",\"MOBILE\":"
				+ s(mobile == null ? "" : mobile) + "}]}";
	}

	String listTopic(String uid, String key, String mode, Map<String, String> q) {
		List<String[]> rows;
		if (mode.equals("search")) {
			rows = messages.stream().filter(m -> !key.isEmpty() && (m[3].contains(key) || m[4].contains(key)))
					.collect(Collectors.toList());
		} else {
			rows = messages.stream().filter(m -> m[1].equals(key)).collect(Collectors.toList());
			if (mode.equals("catbyhot")) {
				rows.sort((a, b) -> Integer.parseInt(b[5]) - Integer.parseInt(a[5]));
			} else if (mode.equals("catbyrnd")) {
				Collections.shuffle(rows);
			} else {
				rows.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
			}
		}
		return page(uid, "MESSAGE", rows, q);
	}

	String favEdit(String uid, String mode, String sid) {
		if (message(sid) == null) return result(1);
		Set<String> set = favs.computeIfAbsent(uid, k -> new LinkedHashSet<>());
		if ("add".equals(mode)) set.add(sid);
		else if ("del".equals(mode)) set.remove(sid);
		else return result(1);
		return result(0);
	}

	String setEdit(String uid, String mode, String body) {
		if ("cutlog".equals(mode)) {
			sendLog.remove(uid);
			return result(0);
		}
		Matcher m = Pattern.compile("\"MEMBERSET\"\\s*:\\s*\\[\\s*(\\{[^}]*\\})").matcher(body);
		if (!"update".equals(mode) || !m.find()) return result(1);
		memberSets.put(uid, m.group(1));
		return result(0);
	}

	String mate(String uid, String status, Map<String, String> q) {
		List<String[]> rows = sendLog.getOrDefault(uid, new ArrayList<>()).stream()
				.filter(r -> status.isEmpty() || r[3].equals(status)).collect(Collectors.toList());
		int p = Math.max(1, Integer.parseInt(q.getOrDefault("p", "1")));
		String list = rows.stream().skip((long) (p - 1) * PAGE).limit(PAGE).map(r -> "{\"DESTMOBILE\":" + s(r[0])
				+ ",\"SENDDATE\":" + s(r[1]) + ",\"KEYWORD\":" + s(r[2]) + ",\"MMSTATUS\":" + s(r[3]) + "}")
				.collect(Collectors.joining(","));
		return "{\"DATA\":[{\"RESULT\":0},{\"COUNT\":" + rows.size() + "},{\"MATE\":[" + list + "]}]}";
	}

	String getKeyword(String content) {
		String text = content.startsWith("*") ? content.substring(1) : content;
		String list = keywords.stream().filter(k -> text.contains(k[1]))
				.map(k -> "{\"ID\":" + k[0] + ",\"MMSID\":" + s(k[2]) + ",\"KEYWORD\":" + s(k[1]) + "}")
				.collect(Collectors.joining(","));
		return "{\"DATA\":[{\"RESULT\":0},{\"KEYWORDS\":[" + list + "]}]}";
	}

	String getMms(String uid, String id, Map<String, String> q) {
		String[] k = keywords.stream().filter(w -> w[0].equals(id)).findFirst().orElse(null);
		if (k == null) return result(1);
		List<String[]> rows = Arrays.stream(k[2].split(",")).map(this::message).collect(Collectors.toList());
		return page(uid, "MESSAGE", rows, q);
	}

	String reg(String uid, String mobile, String mode, String code) {
		if ("getcode".equals(mode) && mobile.matches("1\\d{10}")) {
			codes.put(uid + "/" + mobile, String.valueOf(1000 + new Random().nextInt(9000)));
			return result(0);
		}
		if ("reg".equals(mode) && code.equals(codes.get(uid + "/" + mobile))) {
			codes.remove(uid + "/" + mobile);
			registered.put(uid, mobile);
			return result(0);
		}
		return result(1);
	}

	String blackWhite(String uid, String mode, String body) {
		if ("update".equals(mode)) {
			List<String> list = new ArrayList<>();
			Matcher m = Pattern.compile("\"MOBILE\"\\s*:\\s*\"(\\d+)\"").matcher(body);
			while (m.find()) list.add(m.group(1));
			blacklists.put(uid, list);
			return result(0);
		}
		String list = blacklists.getOrDefault(uid, Collections.emptyList()).stream()
				.map(n -> "{\"MOBILE\":" + s(n) + "}").collect(Collectors.joining(","));
		return "{\"DATA\":[{\"RESULT\":0},{\"BLACKLIST\":[" + list + "]}]}";
	}

	String sendMms(String uid, String id, String dest) {
		if (!registered.containsKey(uid) || dest.isEmpty()) return result(1);
		String[] m = message(id);
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		for (String mobile : dest.split(",")) {
			sendLog.computeIfAbsent(uid, k -> new ArrayList<>()).add(new String[] { mobile, date, m == null ? "" : m[3], mobile.matches("1\\d{10}") ? "100" : "999" });
		}
		return result(0);
	}

	public static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(path.hashCode());
		Color c = new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200));
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, ((x * 7 + y * 3) % 64 < 32 ? c.brighter() : c).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
