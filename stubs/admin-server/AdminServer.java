/*
 * Stand-in for the shop's admin server (admin.server.example), which can't be had here: a small
 * working replacement, JDK only, serving the shop's data held in files under DATA_DIR that the
 * shop's staff edit. GET and POST are answered alike.
 *
 *   java stubs/admin-server/AdminServer.java DATA_DIR [PORT]    (127.0.0.1, port 80 by default)
 *
 * DATA_DIR holds:
 *   rates.json             /rateInterface.action: bank1..bank3, each name and rateList (code, buy, sell)
 *   branches.json          /branchInterface.action: AreaList of AreaName and CounterList
 *   aboutUs.json           /aboutUsInterface.action: FirmInfo, PhoneNo, Address
 *   orderBooking.json      /orderBookingInterface.action: orderPhoneNo, orderURL, orderNotice
 *   events/*.properties    one event each: type, eventTitle, eventSubTile, eventContent, eventIcon, eventImg
 *                          (/eventInterface.action?typeid=T lists those of type T)
 *   releases/*.properties  one release each: platform, verNo, verName, verDesc, verFileName
 *                          (/verInfoInterface.action?platform=P&curVerNo=N gives the newest above N)
 *   feedback.txt           /feedBackInterface.action appends each message: time, phone, text
 *   any other file         served under its own path (pictures, release files); 404 when missing
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AdminServer {
	private final Path dataDir;

	AdminServer(Path dataDir) {
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws IOException {
		Path dataDir = Paths.get(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", new AdminServer(dataDir)::handle);
		server.start();
		System.out.println("AdminServer on 127.0.0.1:" + port + ", data in " + dataDir.toAbsolutePath());
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body;
			switch (path) {
			case "/rateInterface.action": body = read("rates.json"); break;
			case "/branchInterface.action": body = read("branches.json"); break;
			case "/aboutUsInterface.action": body = read("aboutUs.json"); break;
			case "/orderBookingInterface.action": body = read("orderBooking.json"); break;
			case "/eventInterface.action": body = events(query.get("typeid")); break;
			case "/verInfoInterface.action":
				body = version(query.get("platform"), Integer.parseInt(query.get("curVerNo")));
				break;
			case "/feedBackInterface.action":
				body = feedback(parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
				break;
			default: body = read(path.substring(1));
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private byte[] read(String name) throws IOException {
		Path file = dataDir.resolve(name);
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	/** The stored events of the given type, in file-name order. */
	private byte[] events(String type) throws IOException {
		StringBuilder json = new StringBuilder("{\"resultList\":[");
		for (Properties event : load("events")) {
			if (event.getProperty("type", "").equals(type)) {
				json.append(json.charAt(json.length() - 1) == '[' ? "" : ",");
				json.append(toJson(event, "eventTitle", "eventSubTile", "eventContent", "eventIcon", "eventImg"));
			}
		}
		return json.append("]}").toString().getBytes(UTF_8);
	}

	/** The newest release of the platform above curVerNo, else one with an empty verFileName. */
	private byte[] version(String platform, int curVerNo) throws IOException {
		Properties newest = null;
		for (Properties release : load("releases")) {
			int verNo = Integer.parseInt(release.getProperty("verNo"));
			if (release.getProperty("platform", "").equals(platform) && verNo > curVerNo
					&& (newest == null || verNo > Integer.parseInt(newest.getProperty("verNo")))) {
				newest = release;
			}
		}
		if (newest == null) {
			newest = new Properties();
			newest.setProperty("verNo", String.valueOf(curVerNo));
		}
		String json = "{\"version\":" + toJson(newest, "verNo", "verName", "verDesc", "verFileName") + "}";
		return json.getBytes(UTF_8);
	}

	/**
	 * The app turns the text's UTF-8 bytes into an ISO-8859-1 string before it form-encodes it
	 * as UTF-8; the text is decoded back from that here.
	 */
	private byte[] feedback(Map<String, String> form) throws IOException {
		String text = new String(form.getOrDefault("content", "").getBytes(ISO_8859_1), UTF_8);
		String line = LocalDateTime.now() + "\t" + form.get("phonno") + "\t" + text + "\n";
		Files.write(dataDir.resolve("feedback.txt"), line.getBytes(UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "OK".getBytes(UTF_8);
	}

	private List<Properties> load(String folder) throws IOException {
		List<Path> files = new ArrayList<>();
		if (Files.isDirectory(dataDir.resolve(folder))) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(dataDir.resolve(folder), "*.properties")) {
				stream.forEach(files::add);
			}
		}
		files.sort(null);
		List<Properties> list = new ArrayList<>();
		for (Path file : files) {
			Properties properties = new Properties();
			try (Reader reader = Files.newBufferedReader(file, UTF_8)) {
				properties.load(reader);
			}
			list.add(properties);
		}
		return list;
	}

	private static String toJson(Properties properties, String... keys) {
		StringBuilder json = new StringBuilder("{");
		for (String key : keys) {
			json.append(json.length() > 1 ? "," : "").append('"').append(key).append("\":\"");
			for (char c : properties.getProperty(key, "").toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < 0x20) {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			json.append('"');
		}
		return json.append("}").toString();
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> form = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		}
		return form;
	}
}
